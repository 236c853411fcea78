/*
 * Binds one row of the feed list to the item that the cursor stands on.
 */
package com.mivorio.dev335074.app379241;

import android.database.Cursor;
import android.view.View;

public interface ItemBindingUtils {
    /**
     * @param aspectRatio width:height of the thumbnail box, for example "16:9"
     */
    void bind(View row, Cursor cursor, boolean showImages, String aspectRatio);
}
