/*
 * Collects the items that the parsers hand over for one channel and, on close, writes them through
 * FeedProvider: an item whose link the channel holds already is updated, any other is added. Each
 * item written gets the same last_update, taken when writing starts. Media links and thumbnails
 * are kept only with media support; for Pinterest feeds, whose images stand only in the
 * description, the first image there becomes the thumbnail.
 */
package com.mivorio.dev335074.app379241;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedStorage {
    /** RSS 2.0 (RFC 822) and Atom or Dublin Core (ISO 8601) dates, longest first. */
    private static final String[] DATE_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"
    };
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean isPinterest;
    private List<ContentValues> items;
    private ContentValues item;

    public FeedStorage(ContentResolver resolver, long channelId, boolean mediaSupport, boolean isPinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.isPinterest = isPinterest;
    }

    public void open() {
        items = new ArrayList<>();
        item = null;
    }

    void startItem() {
        item = new ContentValues();
        item.put("title", "");
        item.put("link", "");
    }

    /** Sets a column of the current item; unless overwrite is set, only while it is still empty. */
    void put(String column, String value, boolean overwrite) {
        if (item == null || value == null || value.equals("")) {
            return;
        }
        String stored = item.getAsString(column);
        if (overwrite || stored == null || stored.equals("")) {
            item.put(column, value);
        }
    }

    void putDate(String text, boolean overwrite) {
        for (String pattern : DATE_PATTERNS) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
                put("pubdate", RefreshDateFormatter.format(date), overwrite);
                return;
            } catch (java.text.ParseException e) {
                // try the next pattern
            }
        }
    }

    /** A media link; an image also serves as thumbnail when the item has none. */
    void putMedia(String url, String type) {
        put("media_link", url, false);
        if (type != null && type.startsWith("image")) {
            put("thumb", url, false);
        }
    }

    void endItem() {
        if (item == null) {
            return;
        }
        if (isPinterest && item.getAsString("description") != null) {
            Matcher image = IMAGE.matcher(item.getAsString("description"));
            if (image.find()) {
                put("thumb", image.group(1), false);
            }
        }
        if (!mediaSupport) {
            item.remove("media_link");
            item.remove("thumb");
        }
        item.put("channel_id", channelId);
        items.add(item);
        item = null;
    }

    public void close() {
        String lastUpdate = RefreshDateFormatter.getCurrentDateString();
        for (ContentValues values : items) {
            values.put("last_update", lastUpdate);
            String[] args = {String.valueOf(channelId), values.getAsString("link")};
            if (resolver.update(FeedContract.ItemsTable.CONTENT_URI, values, "channel_id = ? AND link = ?", args) == 0) {
                resolver.insert(FeedContract.ItemsTable.CONTENT_URI, values);
            }
        }
        items.clear();
    }
}
