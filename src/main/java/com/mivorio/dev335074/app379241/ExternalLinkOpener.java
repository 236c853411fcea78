/*
 * Opens a link in whatever app handles it; throws ActivityNotFoundException when none does.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ExternalLinkOpener {
    private ExternalLinkOpener() {
    }

    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
