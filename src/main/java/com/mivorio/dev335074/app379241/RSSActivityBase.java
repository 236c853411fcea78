/*
 * Shows the stored items of one RSS channel in a list and keeps them up to date. On create and on
 * resume it registers a receiver for feed-start broadcasts and calls loadFeed. loadFeed inserts
 * the channel row, decides whether the stored items are stale, and if so starts RssService and
 * waits for a processed broadcast. A CursorLoader with id 1 reads that channel's items into the
 * list. Because broadcasts can arrive before the options menu exists, the refresh item's state is
 * carried in refreshItem and refreshPending.
 */
package com.mivorio.dev335074.app379241;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, FeedAdapter.OnItemClickListener, FeedAdapter.OnItemShareListener {
    /**
     * Index of this class in R.array.activity_000_classes, or -1 if it has not been found yet.
     * onItemClick uses it to look up the title sent to the detail screen.
     */
    int activityIndex = -1;

    /**
     * Non-null only while a load started by loadFeed is waiting for its processed broadcast.
     * loadFeed checks it so that a second load cannot start.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    private MenuItem refreshItem;
    /**
     * Records a disableRefresh call made before the menu existed, so that onCreateOptionsMenu can
     * apply it later.
     */
    private boolean refreshPending;

    /**
     * Set by onCreate from getFeedUrl. Both receivers compare the URL in a broadcast against this
     * value.
     */
    private String feedUrl;
    /**
     * Stays -1 until loadFeed finds the channel row. After that it feeds the service extras, the
     * loader selection, the last_update updates and the detail intent.
     */
    private long channelId = -1;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private void registerStartReceiver() {
        // The null check stops a second registration, since both onCreate and onResume call this.
        // onPause unregisters the receiver and sets it back to null.
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev335074.app379241.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Must return one of the LayoutConstants values. Any other value falls through to default, so
     * a click then does nothing.
     */
    protected abstract int getLinkOpenMode();

    @Override
    public final void onItemClick(Cursor cursor, int position) {
        if (position >= 0) {
            String itemLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;

            // OPEN_DETAILS and OPEN_LINK_IN_APP both target getContentActivityClass and differ only
            // in the OPEN_LINK_IN_APP extra. OPEN_EXTERNAL leaves intent null, so no extras are
            // added and nothing is launched below.
            switch (getLinkOpenMode()) {
                case LayoutConstants.OPEN_DETAILS:
                    intent = new Intent(this, getContentActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    break;

                case LayoutConstants.OPEN_LINK_IN_APP:
                    intent = new Intent(this, getContentActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    break;

                case LayoutConstants.OPEN_EXTERNAL:
                    try {
                        ExternalLinkOpener.open(this, itemLink);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

            // RSSContentActivity.onCreate reads these keys. POSITION becomes its start page and
            // CHANNELID filters its items. ONLY_SHOW_ITEMS_IN_FEED is false, so the detail screen
            // lists every stored item of the channel.
            if (intent != null) {
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.getActivityTitle(this, activityIndex));
                intent.putExtra("SUPPRESS_ADMOB", isAdMobSuppressed());
                intent.putExtra("SUPPRESS_ADS", isAdsSuppressed());
                intent.putExtra("UP_INTENT", getActivityIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", getThemeResId());
            }

            try {
                if (intent != null) {
                    ActivityLauncher.launch(this, intent);
                }
            }
            catch (ActivityNotFoundException e) {
                // No activity can handle the intent; ignore
            }
        }
    }

    /**
     * Starts a background refresh only when no load is pending and feedUrl is non-empty. Unless
     * pForceRefresh is set, it also requires the channel's last_update to be missing, unparseable
     * or more than five minutes old.
     */
    public final void loadFeed(boolean pForceRefresh) {
        // Ignore if this is previous instance of responseReceiver is still waiting for result of another  load
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver contentResolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // The URL serves as both title and link. ContentUris.parseId takes the id from the
            // last path segment of the returned URI, and that id becomes channelId.
            Uri channelUri = contentResolver.insert(FeedContract.ChannelsTable.CONTENT_URI, values);
            // The current time is formatted and then parsed again below, so both sides of the
            // comparison go through the same format and precision.
            String mostRecentUpdateDateString = RefreshDateFormatter.getCurrentDateString();

            boolean loadFeed = false;

            Cursor cursor = contentResolver.query(channelUri, null, null, null, null);
            // If the query gives a null or empty cursor, loadFeed stays false and no service is
            // started.
            if (cursor != null && cursor.moveToFirst()) {
                channelId = ContentUris.parseId(channelUri);

                if (!pForceRefresh) {
                    String lastUpdateDateString = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));

                    if (lastUpdateDateString != null && !lastUpdateDateString.equals("")) {
                        Date lastUpdateDate = RefreshDateFormatter.parse(lastUpdateDateString);

                        if (lastUpdateDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(lastUpdateDate);
                            // The cutoff is five minutes after the last update. With a last update
                            // at 10:00 and now at 10:03, the cutoff of 10:05 is after now,
                            // compareTo is positive and nothing loads. At 10:06 the comparison is
                            // negative and the feed loads.
                            cal.add(Calendar.MINUTE, 5);
                            Date cutOffDate = cal.getTime();
                            Date mostRecentDate = RefreshDateFormatter.parse(mostRecentUpdateDateString);

                            // Starts negative so that if either date fails to parse, the feed is
                            // loaded.
                            int dateComparison = -1;
                            if (cutOffDate != null && mostRecentDate != null) {
                                dateComparison = cutOffDate.compareTo(mostRecentDate);
                            }

                            loadFeed = (dateComparison < 0);
                        }
                        else {
                            loadFeed = true;
                        }
                    }
                    else {
                        loadFeed = true;
                    }
                }
                else {
                    loadFeed = true;
                }
                cursor.close();
            }

            if (loadFeed) {
                // A non-forced load starts the spinner. A forced refresh comes from the swipe,
                // which shows it already, or from the menu.
                if (!pForceRefresh) {
                    startRefreshing();
                }
                // Register the local broadcast receiver
                IntentFilter filter = new IntentFilter("com.mivorio.dev335074.app379241.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // The receiver is registered before the service starts, so the processed broadcast
                // cannot be missed. While it is non-null, further loadFeed calls return at once.
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, filter);

                ContentValues updateValues = new ContentValues();
                // Blanking last_update makes an interrupted load count as stale next time, because
                // an empty string forces a load. An example is onPause stopping the service.
                updateValues.put("last_update", "");
                contentResolver.update(FeedContract.ChannelsTable.CONTENT_URI, updateValues, "_id=?", new String[]{"" + channelId});

                // Update the list by calling the intent service.
                Intent mServiceIntent = new Intent(this, RssService.class);
                mServiceIntent.putExtra("URL", feedUrl);
                mServiceIntent.putExtra("CHANNEL_ID", channelId);

                mServiceIntent.putExtra("MEDIA_SUPPORT", getShowImages());
                mServiceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);

                startService(mServiceIntent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    protected abstract String getFeedUrl();

    @Override
    public final void onItemShare(Cursor cursor, int position) {
        if (position >= 0) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");

            String itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String itemLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            if (!itemTitle.equals("")) {
                itemTitle += ": ";
            }
            i.putExtra(Intent.EXTRA_TEXT, itemTitle + itemLink);
            startActivity(Intent.createChooser(i, getString(R.string.share_using)));
        }
    }

    protected abstract boolean getShowImages();
    protected abstract boolean isAdMobSuppressed();
    protected abstract boolean isAdsSuppressed();
    protected abstract String getFeedType();
    protected abstract String getActivityTitle();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getActivityTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getFeedType();
    }

    protected abstract void stopRefreshing();
    protected abstract void startRefreshing();
    protected abstract Class<?> getContentActivityClass();
    protected abstract Intent getActivityIntent();
    // Public, as ContextThemeWrapper declares it.
    public abstract int getThemeResId();

    /**
     * Open modes returned by getLinkOpenMode. values() returns a copy, so callers cannot change
     * VALUES.
     */
    public static final class LayoutConstants {
        public static final int OPEN_DETAILS = 1;
        public static final int OPEN_LINK_IN_APP = 2;
        public static final int OPEN_EXTERNAL = 3;
        private static final int[] VALUES = {OPEN_DETAILS, OPEN_LINK_IN_APP, OPEN_EXTERNAL};

        public static int[] values() {
            return VALUES.clone();
        }

        protected LayoutConstants() {
        }
    }

    /**
     * Registered only while a load is pending. It reacts only to broadcasts whose URL matches the
     * feedUrl, apart from the FEED_STARTING action, which always disables refresh.
     */
    public class RSSResponseReceiver extends BroadcastReceiver {
        // Called when the broadcast message is received
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedUrl = intent.getStringExtra("URL");
            boolean feedStarting = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("com.mivorio.dev335074.app379241.intent.action.FEED_STARTING")) {
                disableRefresh();
            } else if (feedUrl != null && feedUrl.equals(RSSActivityBase.this.feedUrl)) {
                    // A broadcast with STARTING false marks completion. Refresh is re-enabled and
                    // the receiver is unregistered so that loadFeed can run again. last_update is
                    // then stamped with the current time, so non-forced loads within the next five
                    // minutes are skipped.
                    if (!feedStarting) {
                        enableRefresh();
                        unregisterResponseReceiver();

                        String mostRecentUpdateDateString = RefreshDateFormatter.getCurrentDateString();

                        ContentResolver contentResolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("last_update", mostRecentUpdateDateString);
                        contentResolver.update(FeedContract.ChannelsTable.CONTENT_URI,
                                values,
                                "_id=?",
                                new String[]{"" + channelId});
                    } else {
                        disableRefresh();
                    }
            }
        }
    }

    /**
     * Registered for as long as the activity is between onCreate/onResume and onPause. It greys
     * out refresh whenever the service reports it is starting this activity's URL.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        // Called when the broadcast message is received
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedUrl = intent.getStringExtra("URL");
            if (feedUrl != null && feedUrl.equals(RSSActivityBase.this.feedUrl)) {
                disableRefresh();
            }
        }
    }

    /**
     * Setting the field to null is what tells loadFeed that no load is pending. Repeated calls do
     * nothing.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * If the menu item does not exist yet, only refreshPending is set, and onCreateOptionsMenu
     * replays the call.
     */
    protected final void disableRefresh() {
        if (refreshItem != null) {
            refreshItem.setEnabled(false);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    /**
     * Hides progress and clears the pending flag even when the menu item does not exist yet.
     */
    protected final void enableRefresh() {
        if (refreshItem != null) {
            refreshItem.setEnabled(true);
        }
        stopRefreshing();
        refreshPending = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before loadFeed and before any broadcast arrives, because both read the
        // field.
        feedUrl = getFeedUrl();

        // Entries in the array are class names relative to the package. Each is prefixed with the
        // package name and compared with this class's full name, and the loop stops at the first
        // match. With no match the index stays -1.
        if (activityIndex == -1) {
            String activityName = this.getClass().getName();
            String[] classes = getResources().getStringArray(R.array.activity_000_classes);
            activityIndex = -1;
            String prefix = getPackageName() + ".";

            for (int i = 0, iMax = classes.length; i < iMax && activityIndex == -1; i++) {
                if (activityName.equals(prefix + classes[i])) {
                    activityIndex = i;
                }
            }
        }

        registerStartReceiver();
        // Runs before initLoader, so channelId is already known when onCreateLoader builds its
        // selection. If the channel row was not found, the selection uses -1.
        loadFeed(false);

        if (feedUrl != null && !feedUrl.equals("")) {
            // Prepare the loader.  Either re-connect with an existing one, or start a new one.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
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
        String selection = "channel_id = ?";
        // channelId is read only when the loader is created. initLoader reuses an existing loader
        // with id 1, so its selection keeps the value it had at creation.
        String[] selectionArgs =
                {Long.toString(channelId)};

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
        // refreshItem stays null if the menu has no refresh entry. In that case disableRefresh
        // only keeps setting refreshPending.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            disableRefresh();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                /*
                 * Moves the query results into the adapter, causing the
                 * list fronting this adapter to re-display
                 */
                swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        /*
         * Clears out the adapter's reference to the Cursor.
         * This prevents memory leaks.
         */
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (R.id.refresh):
                // A forced refresh skips the five-minute check but is still ignored while a
                // previous load is pending.
                loadFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both receivers are dropped and the service is stopped. onResume registers the start
        // receiver again and calls loadFeed(false).
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        enableRefresh();

        // Stop the RSS service.
        stopService(new Intent(this, RssService.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        registerStartReceiver();
        // On first launch onCreate has already called loadFeed. If that started a load, this call
        // returns at once because responseReceiver is set. Otherwise it repeats the freshness
        // check.
        loadFeed(false);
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
