/*
 * Exercises the feed list screens: a test opens a screen with FeedServer.open, plays the system's
 * part by running the load service that the screen started, then checks the rows, the refresh
 * item, toasts, share intents and stored rows. The static helpers list, rowTitle and refreshItem
 * are shared with the detail-screen tests. Rows exist only after list has laid the RecyclerView
 * out, so it is called again whenever the adapter has changed. Bodies set with server.put before a
 * load replace the stub file for that path.
 */
package com.mivorio.dev335074.app379241;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {
    @Rule
    public final FeedServer server = new FeedServer();

    /**
     * The list has no child views until it is measured and laid out, so each call lays it out in a
     * 1080 by 1920 box; call it again after the adapter changes.
     */
    static RecyclerView list(RSSActivityBase screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    static MenuItem refreshItem(RSSActivityBase screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
    }

    @Test
    public void screenLoadsItsFeedIntoTheListNewestFirst() throws Exception {
        Rss58180 screen = FeedServer.open(Rss58180.class);
        // The service is run by hand rather than through runStartedService so that the main looper
        // can be stepped one task at a time.
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RssService service = Robolectric.buildService(RssService.class, load).create().get();
        service.onHandleIntent(load);
        // One task in, the load is still in progress, so the refresh item must be disabled; the
        // full idle then delivers the end of the load.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(refreshItem(screen).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = list(screen);
        FeedServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A second layout creates the row views for the items that arrived.
        list(screen);
        assertEquals("World News story 1", rowTitle(list, 0));
        assertEquals("World News story 3", rowTitle(list, 2));
        assertTrue(refreshItem(screen).isEnabled());

        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.thumbnail);
        // Thumbnails are 9/16 of the screen width tall, with integer division: a width of 1080
        // gives 1080 * 9 / 16 = 607.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels * 9 / 16, thumbnail.getLayoutParams().height);
        // The image arrives later than the row, so the wait polls until the drawable is set.
        FeedServer.waitFor(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void refreshMenuReloadsAChangedFeedWithoutDuplicates() throws Exception {
        Rss58180 screen = FeedServer.open(Rss58180.class);
        FeedServer.runStartedService();
        // The new body keeps the first item's link with a new title and adds a fourth link; four
        // rows rather than five show that the known link is updated, not duplicated, and its
        // pubDate puts it first.
        server.put("/rss58180.xml", "<rss><channel>"
                + "<item><title>Changed</title><link>http://localhost:8000/articles/58180-1.html</link>"
                + "<pubDate>Fri, 18 Dec 2026 09:30:00 GMT</pubDate></item>"
                + "<item><title>New</title><link>http://localhost:8000/articles/58180-4.html</link></item>"
                + "</channel></rss>", false);

        shadowOf(screen).clickMenuItem(R.id.refresh);
        FeedServer.runStartedService();
        RecyclerView list = list(screen);
        // Waits for both the count and the new first title, since both are asserted below.
        FeedServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && "Changed".equals(rowTitle(list(screen), 0)));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Changed", rowTitle(list, 0));
    }

    @Test
    public void swipeForcesALoadAndTheSpinnerStopsWhenItEnds() throws Exception {
        Rss58491 screen = FeedServer.open(Rss58491.class);
        FeedServer.runStartedService();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        // The swipe listener is held in a private field, so reflection fetches it and the test
        // calls onRefresh as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        // Turns the spinner on first, as the gesture would, so the test can see the end of the
        // load turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Peeks instead of taking the intent, so runStartedService can still run it.
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("http://localhost:8000/rss58491.xml", load.getStringExtra("URL"));
        FeedServer.runStartedService();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void loadsAreSkippedForFiveMinutesUnlessForced() throws Exception {
        Rss79874 screen = FeedServer.open(Rss79874.class);
        FeedServer.runStartedService();

        // The load on open happened moments ago, so an unforced load inside five minutes starts no
        // service.
        screen.loadFeed(false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        screen.loadFeed(true);
        assertEquals("http://localhost:8000/rss79874.xml",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void malformedFeedToastsEndsLoadingAndStoresNothing() throws Exception {
        // The body is set before the screen opens because opening starts the load; it stops before
        // the channel and rss tags close.
        server.put("/rss58183.xml", "<rss><channel><item><title>Half</title></item>", false);
        Rss58183 screen = FeedServer.open(Rss58183.class);
        FeedServer.runStartedService();

        assertEquals(screen.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        // After the failed parse the refresh item is enabled again, and a query with no selection
        // across all channels finds no stored items.
        assertTrue(refreshItem(screen).isEnabled());
        Cursor items = screen.getContentResolver().query(FeedContract.ItemsTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, items.getCount());
        items.close();
    }

    @Test
    public void shareFromARowOffersTitleAndLink() throws Exception {
        Rss58188 screen = FeedServer.open(Rss58188.class);
        FeedServer.runStartedService();
        RecyclerView list = list(screen);
        FeedServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        list(screen);

        // The row's own share button starts a chooser whose EXTRA_INTENT holds the send intent
        // with the title and link.
        list.getChildAt(1).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sports story 2: http://localhost:8000/articles/58188-2.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backToAnEarlierScreenKeepsItsOwnFeed() throws Exception {
        ActivityController<Rss58180> first = Robolectric.buildActivity(Rss58180.class,
                ActivityIntents.createIntent(RuntimeEnvironment.getApplication(), Rss58180.class)).setup();
        FeedServer.runStartedService();
        // The first screen is paused while a second screen loads a different feed, then resumed.
        first.pause();
        ActivityController<Rss58182> second = Robolectric.buildActivity(Rss58182.class,
                ActivityIntents.createIntent(RuntimeEnvironment.getApplication(), Rss58182.class)).setup();
        FeedServer.runStartedService();
        second.pause();
        first.resume();

        // Refresh on the resumed first screen must request its own feed URL, not that of the
        // screen opened after it.
        shadowOf(first.get()).clickMenuItem(R.id.refresh);
        assertEquals("http://localhost:8000/rss58180.xml",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
    }
}
