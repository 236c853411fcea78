/*
 * Addresses of the tables that FeedProvider serves.
 */
package com.mivorio.dev335074.app379241;

import android.net.Uri;

public final class FeedContract {
    public static final String AUTHORITY = "com.mivorio.dev335074.app379241.feeds";

    private FeedContract() {
    }

    /** _id, title, link (unique), last_update */
    public static final class ChannelsTable {
        public static final String NAME = "channels";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
    }

    /** _id, channel_id, title, summary, description, content, link, media_link, pubdate, _data, thumb, last_update */
    public static final class ItemsTable {
        public static final String NAME = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
    }
}
