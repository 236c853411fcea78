/*
 * The one date format of the database: channel and item last_update and item pubdate. It sorts as
 * text in time order, so last_update can be compared with a refresh date in SQL.
 */
package com.mivorio.dev335074.app379241;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class RefreshDateFormatter {
    private RefreshDateFormatter() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentDateString() {
        return format(new Date());
    }

    static String format(Date date) {
        return format().format(date);
    }

    /** Returns null for null, empty or unparseable text. */
    public static Date parse(String text) {
        if (text == null || text.equals("")) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** For example "5 minutes ago" or "Yesterday". */
    public static String formatRelative(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
