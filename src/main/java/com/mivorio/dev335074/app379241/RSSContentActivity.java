/*
 * Base for the item detail screens. onCreate reads the extras sent by the list screen, installs
 * the subclass's pager and adapter, and starts a CursorLoader with id 1 for the channel's items.
 * When the load finishes, the cursor goes to the adapter and the pager is set to the start
 * position. Subclasses supply the pager, the adapter and the menu resource, and this class adds
 * the share action and up navigation.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
    /**
     * Title of the list screen. It falls back to an empty string and is used for the toolbar and
     * for analytics.
     */
    String title = "";
    boolean openLinkInApp = false;
    protected ViewPager pager;
    protected CursorFragmentPagerAdapter pagerAdapter;
    int currentPosition = -1;
    /**
     * Stays 0 when the intent has no extras, and becomes -1 when extras exist without CHANNELID.
     * The loader selection uses it.
     */
    private long channelId = 0;
    /**
     * Taken from POSITION and applied again every time a load finishes.
     */
    private int startPosition = -1;
    private Intent upIntent;
    private boolean onlyShowFeedItems = false;
    private boolean suppressAdMob;
    private boolean suppressAds;

    /**
     * Returns the first non-empty value of content, then description, then summary, and never
     * returns null. For example, empty content, null description and summary "x" gives "x". A null
     * summary gives "".
     */
    protected static String getItemContent(Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (content == null || content.equals("")) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }

        if (content == null || content.equals("")) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (content == null) {
                content = "";
            }
        }

        return content;
    }

    protected abstract CursorFragmentPagerAdapter createPagerAdapter();

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    protected abstract ViewPager findPager();

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Defaults differ by case. With no extras at all the field initialisers stay
        // (startPosition -1, channelId 0). With extras missing these keys, startPosition becomes 0
        // and channelId -1.
        if (extras != null) {
            startPosition = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
        }
        // getString returns null when FEED_LIST_ACTIVITY_TITLE is absent.
        if (title == null) {
            title = "";
        }
        setToolbarTitle(title);

        pager = findPager();
        // Keep neighbouring pages loaded
        pager.setOffscreenPageLimit(2);

        // The adapter is attached before initLoader runs, so onLoadFinished finds a non-null
        // adapter to swap into.
        pagerAdapter = createPagerAdapter();

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Prepare the loader.  Either re-connect with an existing one, or start a new one.
        getSupportLoaderManager().initLoader(1, null, this);

        // Ads load only when the list screen did not suppress them. suppressAdMob is passed
        // through.
        if (!suppressAds) {
            AdLoader.loadAds(this, findViewById(R.id.contentAdLayout),
            AdConstants.AdPlacements.CONTENT_BANNER, suppressAdMob);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle pArgs) {
        // Columns read from the items table
        String[] projection =
                {
                        "_id",
                        "title",
                        "summary",
                        "description",
                        "content",
                        "link",
                        "media_link",
                        "pubdate",
                        "_data",
                        "thumb"
                };

        // The entry for the selected channel
        String channelIdString = Long.toString(channelId);
        String selection = "channel_id = ?";
        String[] selectionArgs =
                {channelIdString};

        // Only applies when the caller requested it. The cutoff is the string stored under the
        // channel id in the RssRefreshDates preferences. Without a stored value, the query falls
        // back to all items of the channel.
        if (onlyShowFeedItems) {
            // Only show items that were delivered in current refresh cycle, which is set
            // by the time stored in the Shared Preferences
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev335074.app379241.RssRefreshDates", Context.MODE_PRIVATE);
            String lastUpdateString = null;
            if (prefs != null) {
                lastUpdateString = prefs.getString(channelIdString, null);
            }

            if (lastUpdateString != null) {
                // Adds a second placeholder, so selectionArgs is replaced with two values in the
                // same order.
                selection += " AND last_update >= ?";
                selectionArgs = new String[]{channelIdString, lastUpdateString};
            }
        }

        // Starts the query
        return new CursorLoader(
                this,
                FeedContract.ItemsTable.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The subclass picks the resource and may read the pager's current item to do so, so the
        // pager and adapter must already be set.
        inflater.inflate(getOptionsMenuResource(), menu);

        // The share item is added in code on top of the inflated resource. onOptionsItemSelected
        // handles it by its id, R.id.share.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null)
        {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected abstract int getOptionsMenuResource();

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        if (!suppressAds) {
            AdLoader.loadAds(this, findViewById(R.id.contentAdLayout),
                    AdConstants.AdPlacements.CONTENT_BANNER, suppressAdMob);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only loader id 1 is handled. The adapter receives the new cursor before the pager is
        // moved to startPosition.
        switch (loader.getId()) {
            case 1:
                /*
                 * Moves the query results into the adapter, causing the
                 * pager fronting this adapter to re-display
                 */
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(cursor);
                }

                if (pager != null) {
                    pager.setCurrentItem(startPosition, false);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        /*
         * Clears out the adapter's reference to the Cursor.
         * This prevents memory leaks.
         */
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent = null;

        switch (item.getItemId()) {
            // With an upIntent, Home launches it. Without one, execution falls into the share
            // case, so Home shares the current item.
            case (android.R.id.home):
                if (upIntent != null) {
                    ActivityLauncher.launch(this, upIntent);
                    return true;
                }
                // otherwise fall through to share
            case (R.id.share):
                int position = pager.getCurrentItem();

                Cursor cursor = pagerAdapter.getCursor();
                // Needs a valid position and a non-empty cursor. Otherwise no intent is built, yet
                // the method still reports the item as handled.
                if (position >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(position);
                    // String.valueOf turns a null title into the text "null". A title "Update"
                    // with link L gives "Update: L", and an empty title gives just L.
                    String subject = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    String href = cursor.getString(cursor.getColumnIndexOrThrow("link"));

                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    if (!subject.equals("")) {
                        subject += ": ";
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, subject + href);
                }

                if (shareIntent != null) {
                    // Started directly, without the chooser that the list screen's share uses.
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
