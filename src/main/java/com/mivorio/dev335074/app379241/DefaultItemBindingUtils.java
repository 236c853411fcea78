/*
 * Shows the item's title and relative date, and, when images are shown, its thumbnail in a box of
 * the given aspect ratio. The thumbnail is fetched on a thread of its own and set on the main
 * thread, unless the row has been bound to another item meanwhile.
 */
package com.mivorio.dev335074.app379241;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class DefaultItemBindingUtils implements ItemBindingUtils {
    @Override
    public void bind(View row, Cursor cursor, boolean showImages, String aspectRatio) {
        ((TextView) row.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

        String datetime = "";
        Date date = RefreshDateFormatter.parse(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        if (date != null) {
            datetime = RefreshDateFormatter.formatRelative(date, new Date());
        }
        ((TextView) row.findViewById(R.id.date)).setText(datetime);

        final ImageView thumbnail = row.findViewById(R.id.thumbnail);
        final String thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        thumbnail.setImageDrawable(null);
        thumbnail.setTag(thumbUrl);
        if (!showImages || thumbUrl == null || thumbUrl.equals("")) {
            thumbnail.setVisibility(View.GONE);
            return;
        }
        String[] ratio = aspectRatio.split(":");
        int width = row.getResources().getDisplayMetrics().widthPixels;
        thumbnail.getLayoutParams().height = width * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
        thumbnail.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(thumbUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    thumbnail.post(new Runnable() {
                        @Override
                        public void run() {
                            if (thumbUrl.equals(thumbnail.getTag())) {
                                thumbnail.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // the grey box stays
                }
            }
        }).start();
    }
}
