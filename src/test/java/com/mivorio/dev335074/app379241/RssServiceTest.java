/*
 * Runs RssService on its own: a test builds a load intent with URL, CHANNEL_ID and MEDIA_SUPPORT
 * extras, calls onHandleIntent on the test thread, idles the main looper, then reads the stored
 * items back through the content provider filtered by channel_id. Each load uses its own channel
 * id so that the rows of different loads can be told apart. The fixtures cover RSS with content
 * and media tags, Atom and RDF, and a gzipped body is served from the same RSS text.
 */
package com.mivorio.dev335074.app379241;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    /**
     * Two items: the first has description, content:encoded, pubDate, thumbnail and enclosure; the
     * second has only title and link.
     */
    private static final String RSS = "<?xml version=\"1.0\"?>\n<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Channel</title>"
            + "<item><title>Rss item</title><link>http://localhost:8000/a</link><description>Short</description>"
            + "<content:encoded><![CDATA[<p>Long</p>]]></content:encoded><pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate>"
            + "<media:thumbnail url=\"http://localhost:8000/thumb.png\"/>"
            + "<enclosure url=\"http://localhost:8000/a.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Second</title><link>http://localhost:8000/b</link></item></channel></rss>";
    /**
     * Atom entry whose alternate link becomes the item link, whose image enclosure becomes the
     * thumb, and whose escaped content is stored as HTML.
     */
    private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Channel</title>"
            + "<entry><title>Atom entry</title><link rel=\"alternate\" href=\"http://localhost:8000/c\"/>"
            + "<link rel=\"enclosure\" type=\"image/png\" href=\"http://localhost:8000/thumb.png\"/>"
            + "<updated>2026-12-16T12:00:00Z</updated><published>2026-12-16T10:00:00+01:00</published>"
            + "<summary>Sum</summary><content type=\"html\">&lt;p&gt;Body&lt;/p&gt;</content></entry></feed>";
    /**
     * In RDF the items sit beside the channel rather than inside it, and the date comes from
     * dc:date.
     */
    private static final String RDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>C</title></channel>"
            + "<item><title>Rdf item</title><link>http://localhost:8000/d</link><description>Desc</description>"
            + "<dc:date>2026-12-15T08:00:00Z</dc:date></item></rdf:RDF>";

    @Rule
    public final FeedServer server = new FeedServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent load(String url, long channelId, boolean mediaSupport) {
        return new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", mediaSupport);
    }

    private void run(Intent intent) {
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        // Idles so the service's toasts and broadcasts are delivered before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor items(long channelId) {
        Cursor cursor = app.getContentResolver().query(FeedContract.ItemsTable.CONTENT_URI, null, "channel_id = ?",
                new String[]{String.valueOf(channelId)}, null);
        // Moves to the first row so column reads it; with no rows this fails, and callers then use
        // only getCount.
        cursor.moveToFirst();
        return cursor;
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void rssAtomRdfAndGzipBodiesAreStoredWithDatesContentAndMedia() {
        server.put("/rss.xml", RSS, false);
        server.put("/atom.xml", ATOM, false);
        server.put("/rdf.xml", RDF, false);
        server.put("/gzip.xml", RSS, true);
        run(load("http://localhost:8000/rss.xml", 1, true));
        run(load("http://localhost:8000/atom.xml", 2, true));
        run(load("http://localhost:8000/rdf.xml", 3, true));
        run(load("http://localhost:8000/gzip.xml", 4, true));

        Cursor rss = items(1);
        assertEquals(2, rss.getCount());
        assertEquals("Rss item", column(rss, "title"));
        assertEquals("Short", column(rss, "description"));
        assertEquals("<p>Long</p>", column(rss, "content"));
        // The pubDate is stored in the UTC database format: the +0000 time 09:30:00 becomes
        // 09:30:00.000.
        assertEquals("2026-12-17 09:30:00.000", column(rss, "pubdate"));
        assertEquals("http://localhost:8000/thumb.png", column(rss, "thumb"));
        assertEquals("http://localhost:8000/a.mp3", column(rss, "media_link"));
        // last_update is written in the same format, so parse gives a date, not null.
        assertNotNull(RefreshDateFormatter.parse(column(rss, "last_update")));

        Cursor atom = items(2);
        assertEquals("http://localhost:8000/c", column(atom, "link"));
        assertEquals("Sum", column(atom, "summary"));
        assertEquals("<p>Body</p>", column(atom, "content"));
        // The published time is used, not updated: 10:00 at +01:00 becomes 09:00 UTC.
        assertEquals("2026-12-16 09:00:00.000", column(atom, "pubdate"));
        assertEquals("http://localhost:8000/thumb.png", column(atom, "thumb"));

        Cursor rdf = items(3);
        assertEquals("Rdf item", column(rdf, "title"));
        assertEquals("Desc", column(rdf, "description"));
        assertEquals("2026-12-15 08:00:00.000", column(rdf, "pubdate"));

        Cursor gzip = items(4);
        // The gzipped body yields the same two items as the plain one.
        assertEquals(2, gzip.getCount());
        assertEquals("Rss item", column(gzip, "title"));
    }

    @Test
    public void unknownHostAndBadUrlToastAndStillEndTheLoad() {
        // A host under the reserved .invalid name never resolves, so the service toasts the host
        // error.
        run(load("http://feeds.unknown-host.invalid/feed.xml", 5, false));
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        // A URL with no scheme or host fails too, giving a second toast.
        run(load("no scheme or host", 5, false));
        assertEquals(2, ShadowToast.shownToastCount());

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        // Even a failed load ends with the FEED_PROCESSED broadcast carrying its URL, and nothing
        // is stored for channel 5.
        assertEquals("com.mivorio.dev335074.app379241.intent.action.FEED_PROCESSED", last.getAction());
        assertEquals("no scheme or host", last.getStringExtra("URL"));
        assertEquals(0, items(5).getCount());
    }

    @Test
    public void removeItemsNotInFeedDeletesWhatACompletePassDidNotWrite() {
        server.put("/rss.xml", RSS, false);
        run(load("http://localhost:8000/rss.xml", 6, false));
        // A truncated feed with REMOVE_ITEMS_NOT_IN_FEED deletes nothing: both items remain
        // because the pass did not complete.
        server.put("/rss.xml", "<rss><channel><item><title>Half</title></item>", false);
        run(load("http://localhost:8000/rss.xml", 6, false).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        assertEquals(2, items(6).getCount());
        // The regex removes the Second item up to the last closing item tag, so this complete pass
        // writes only the first item and the second is deleted.
        server.put("/rss.xml", RSS.replaceAll("<item><title>Second.*</item>", ""), false);
        run(load("http://localhost:8000/rss.xml", 6, false).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));

        Cursor cursor = items(6);
        assertEquals(1, cursor.getCount());
        assertEquals("Rss item", column(cursor, "title"));
    }

    @Test
    public void mediaIsKeptOnlyWithMediaSupportOrOnTheFlickrPath() {
        server.put("/rss.xml", RSS, false);
        // Without MEDIA_SUPPORT the content is kept but the thumb is not; channel 8 sets the other
        // extra, which keeps the thumb and media link even though MEDIA_SUPPORT is false.
        run(load("http://localhost:8000/rss.xml", 7, false));
        run(load("http://localhost:8000/rss.xml", 8, false).putExtra("FLICKR_ACTIVITY", true));

        Cursor plain = items(7);
        assertEquals("<p>Long</p>", column(plain, "content"));
        assertNull(column(plain, "thumb"));
        Cursor flickr = items(8);
        assertEquals("http://localhost:8000/thumb.png", column(flickr, "thumb"));
        assertEquals("http://localhost:8000/a.mp3", column(flickr, "media_link"));
    }
}
