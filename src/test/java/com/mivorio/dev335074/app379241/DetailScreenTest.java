/*
 * Drives the detail pager end to end: a test opens a feed screen, runs the load that the screen
 * queued, waits for three rows, taps one and builds RSSClassicContentActivity from the intent the
 * tap started. The helpers chain in that order: tapRow feeds openDetail, and page and pageTitle
 * read the shown page back. A page is found by asking the pager adapter for the fragment at the
 * current position and taking its view. Because the pager adapter fills after setup, every check
 * on pages waits for the expected page count first.
 */
package com.mivorio.dev335074.app379241;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * Starts the local feed server before each test and stops it after, so the feed URLs that the
     * screens load are answered.
     */
    @Rule
    public final FeedServer server = new FeedServer();

    /** Opens the screen with its feed loaded and taps the row; returns the intent the tap started. */
    private static Intent tapRow(RSSActivityBase screen, int row) throws Exception {
        // Runs the load that opening the screen queued; without it the list stays empty and the
        // wait below gives up.
        FeedServer.runStartedService();
        RecyclerView list = FeedScreenTest.list(screen);
        // Each feed screen used here is served three items, so a count of three means the load has
        // reached the list.
        FeedServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Calls list again because a fresh measure and layout is what creates the row views after
        // the adapter filled; the earlier layout ran while the list was still empty.
        FeedScreenTest.list(screen).getChildAt(row).performClick();
        // Takes the intent off the shadow's queue, so a second call would return the next one, not
        // this one.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static RSSClassicContentActivity openDetail(Intent intent, int pages) throws Exception {
        // The detail adapter's count arrives after setup, so the caller gives the page count to
        // wait for; if it never arrives the wait runs out silently and the assertions fail
        // instead.
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        FeedServer.waitFor(() -> detail.pagerAdapter.getCount() == pages);
        return detail;
    }

    private static android.view.View page(RSSClassicContentActivity detail) {
        ViewPager pager = detail.pager;
        // Asks the adapter for the fragment at the current position, which gives the page that is
        // showing; its view holds the title and web view.
        Fragment fragment = (Fragment) detail.pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView();
    }

    private static String pageTitle(RSSClassicContentActivity detail) {
        return ((TextView) page(detail).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tappedRowOpensTheDetailPagerOnItsItemAndSwipingShowsTheNext() throws Exception {
        Rss58180 screen = FeedServer.open(Rss58180.class);
        // Row 1 is the second item, so the pager must open at index 1 and show story 2.
        Intent tap = tapRow(screen, 1);
        assertEquals(RSSClassicContentActivity.class.getName(), tap.getComponent().getClassName());

        RSSClassicContentActivity detail = openDetail(tap, 3);
        assertEquals(1, detail.pager.getCurrentItem());
        assertEquals("World News", detail.getTitle().toString());
        assertEquals(R.style.ActivityTheme_Rss58180, detail.getThemeResId());
        assertEquals("World News story 2", pageTitle(detail));
        WebView web = (WebView) page(detail).findViewById(R.id.web);
        // Outside in-app mode the page loads the item's description as HTML data with the link as
        // base URL, not the link itself.
        assertEquals("<p>World News story 2 in a few words.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // After the swipe, page resolves the fragment at the new position, index 2, which is story
        // 3.
        detail.pager.setCurrentItem(2);
        assertEquals("World News story 3", pageTitle(detail));
    }

    @Test
    public void inAppModeLoadsTheLinkAndRefreshReloadsIt() throws Exception {
        Rss58182 screen = FeedServer.open(Rss58182.class);
        RSSClassicContentActivity detail = openDetail(tapRow(screen, 0), 3);
        WebView web = (WebView) page(detail).findViewById(R.id.web);
        // This screen opens links in the app, so the web view loads the item's link by URL.
        assertEquals("http://localhost:8000/articles/58182-1.html", shadowOf(web).getLastLoadedUrl());

        // The fragment handles refresh and returns true, and its reload runs exactly once per
        // click.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void shareSendsTitleAndLinkAndHomeGoesBackToTheList() throws Exception {
        Rss58491 screen = FeedServer.open(Rss58491.class);
        RSSClassicContentActivity detail = openDetail(tapRow(screen, 0), 3);

        shadowOf(detail).clickMenuItem(R.id.share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the item title, a colon and a space, then the link.
        assertEquals("Health story 1: http://localhost:8000/articles/58491-1.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Home on the detail screen returns to the feed screen it came from, and home on that
        // screen returns to the launcher.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(Rss58491.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyShowItemsInFeedLimitsThePagerToTheLastRefresh() throws Exception {
        Rss69739 screen = FeedServer.open(Rss69739.class);
        Intent tap = tapRow(screen, 0);
        // Replaces the feed with a single item; the forced load bypasses the five-minute skip, and
        // running the service stores it next to the three items already in the database.
        server.put("/rss69739.xml", "<rss><channel><item><title>Only</title><link>http://localhost:8000/only</link>"
                + "</item></channel></rss>", false);
        screen.loadFeed(true);
        FeedServer.runStartedService();

        // Copies the tap intent so the first detail sees no flag; the putExtra calls below change
        // the tap intent itself. Without the flag the pager shows all four stored items: three old
        // plus the new one.
        RSSClassicContentActivity all = openDetail(new Intent(tap), 4);
        assertEquals(4, all.pagerAdapter.getCount());
        // With ONLY_SHOW_ITEMS_IN_FEED the pager keeps just the item written by the last load, so
        // it has one page, titled Only.
        RSSClassicContentActivity recent = openDetail(tap.putExtra("ONLY_SHOW_ITEMS_IN_FEED", true).putExtra("POSITION", 0), 1);
        assertEquals(1, recent.pagerAdapter.getCount());
        assertEquals("Only", pageTitle(recent));
    }

    @Test
    public void externalModeOpensTheLinkElsewhereOrToastsWithNoHandler() throws Exception {
        Rss79874 screen = FeedServer.open(Rss79874.class);
        // Set before the tap, so the tap starts an ACTION_VIEW intent on the item link instead of
        // the detail screen.
        screen.linkOpenMode = RSSActivityBase.LayoutConstants.OPEN_EXTERNAL;
        Intent view = tapRow(screen, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8000/articles/79874-1.html", view.getDataString());

        // Makes starting an activity fail when nothing resolves the intent, so the second tap
        // finds no handler and the screen answers with the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FeedScreenTest.list(screen).getChildAt(0).performClick();
        assertEquals(screen.getString(R.string.error_loading_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMenuBuiltOverAnEmptyPagerOffersNoRefresh() throws Exception {
        Rss58182 screen = FeedServer.open(Rss58182.class);
        Intent tap = tapRow(screen, 0);
        // An empty channel; after the forced load, the last refresh wrote no items.
        server.put("/rss58182.xml", "<rss><channel></channel></rss>", false);
        screen.loadFeed(true);
        FeedServer.runStartedService();

        // Zero pages is already the count before the load is read, so waiting for it proves
        // nothing.
        RSSClassicContentActivity detail = openDetail(tap.putExtra("ONLY_SHOW_ITEMS_IN_FEED", true), 0);
        // This is the real wait: a non-null cursor means the empty result has arrived, and only
        // then is the menu checked.
        FeedServer.waitFor(() -> detail.pagerAdapter.getCursor() != null);
        assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.refresh));
    }
}
