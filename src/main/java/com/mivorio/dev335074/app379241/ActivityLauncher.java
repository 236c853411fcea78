/*
 * Starts the screens that one screen opens from another.
 */
package com.mivorio.dev335074.app379241;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
