/*
 * Serves FeedContract's channels and items tables from SQLite. A channel whose link is stored
 * already is not added again: inserting it returns the stored row. Items are listed newest first
 * unless the caller asks for another order, and every change notifies the table's URI.
 */
package com.mivorio.dev335074.app379241;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * UriMatcher maps four URI shapes onto two tables. table, where and whereArgs take the table and
 * any single-row restriction from the URI for query, update and delete. The database is created
 * lazily by the helper built in onCreate. Cursors watch the table URI, and insert, update and
 * delete notify that URI, so open lists see changes to any row. A URI that matches none of the
 * shapes throws IllegalArgumentException.
 */
public class FeedProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int ITEMS = 3;
    private static final int ITEM = 4;

    static {
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME, CHANNELS);
        // "/#" matches only a numeric last segment, such as channels/12.
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME + "/#", CHANNEL);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemsTable.NAME, ITEMS);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemsTable.NAME + "/#", ITEM);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper's onCreate runs only when feeds.db does not exist yet. With version 1 and an
        // empty onUpgrade, changes to these columns reach only databases created afterwards.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                        + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // No database is opened here. The first getReadableDatabase or getWritableDatabase call
        // creates or opens it.
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
            case CHANNEL:
                return FeedContract.ChannelsTable.NAME;
            case ITEMS:
            case ITEM:
                return FeedContract.ItemsTable.NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static Uri tableUri(Uri uri) {
        return table(uri).equals(FeedContract.ItemsTable.NAME) ? FeedContract.ItemsTable.CONTENT_URI : FeedContract.ChannelsTable.CONTENT_URI;
    }

    /** A row's URI narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        // concatenateWhere gives "(selection) AND (_id = ?)", or just "_id = ?" when the selection
        // is empty. whereArgs appends the id last, so it lines up with that final placeholder. For
        // example, items/7 with "channel_id = ?" and ["3"] binds 3 and then 7.
        return match == CHANNEL || match == ITEM ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return match == CHANNEL || match == ITEM
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (sortOrder == null && table.equals(FeedContract.ItemsTable.NAME)) {
            // This default applies only to items. pubdate is TEXT, so it sorts as a string, and
            // _id orders rows with the same pubdate in ascending order.
            sortOrder = "pubdate DESC, _id";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A channel is looked up by link before insertion. When a channel with that link exists,
        // its URI is returned and nothing is written or notified, so the other values passed are
        // not stored.
        if (table.equals(FeedContract.ChannelsTable.NAME)) {
            Cursor stored = db.query(table, new String[]{"_id"}, "link = ?", new String[]{values.getAsString("link")},
                    null, null, null);
            try {
                if (stored.moveToFirst()) {
                    return ContentUris.withAppendedId(FeedContract.ChannelsTable.CONTENT_URI, stored.getLong(0));
                }
            } finally {
                stored.close();
            }
        }
        // db.insert returns -1 when the row cannot be written. The returned URI then ends in -1,
        // and the change is still notified.
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(tableUri(uri), null);
        return ContentUris.withAppendedId(tableUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        // Nothing is notified when no row matched, which keeps an update or delete that matches
        // nothing from making open cursors requery.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(uri), null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(uri), null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
