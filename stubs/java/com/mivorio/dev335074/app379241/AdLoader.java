/*
 * Plain stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad
 * layout empty, so the screens run as they would with no ad to show.
 */
package com.mivorio.dev335074.app379241;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAds(Activity activity, LinearLayout adLayout) {
        loadAds(activity, adLayout, null, false);
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, String placement, boolean suppressAdMob) {
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
    }
}
