/*
 * Sets up one RSS feed screen by overriding the hooks of RSSActivityBase. The feed address and
 * title come from this class's own string resources, while the ad flags, grid span limits, item
 * decoration and detail activity are fixed return values. onCreate runs the base setup first, then
 * wires the swipe_container pull gesture to loadFeed(true), and startRefreshing and stopRefreshing
 * drive that same view's indicator. The checker and item bindings are static and shared by all
 * instances, while showImages and linkOpenMode belong to each instance.
 */
package com.mivorio.dev335074.app379241;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss75163 extends RSSActivityBase {
    /**
     * Static, so every instance of this class asks the same checker object; isParentReachable is
     * its only reader here.
     */
    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();
    private boolean showImages = true;
    /**
     * Package-private and not final, so other code in this package can change it; getLinkOpenMode
     * returns whatever it holds at call time.
     */
    int linkOpenMode = LayoutConstants.OPEN_DETAILS;

    @Override
    protected final int getLinkOpenMode() {
        return linkOpenMode;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss75163_rss_feed_url);
    }

    @Override
    protected final boolean getShowImages() {
        return showImages;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // showImages is read once here. Changing the field after the adapter exists does not
        // reach this adapter.
        return new FeedAdapter(this, this, this, showImages, "16:9");
    }

    @Override
    protected final boolean isAdMobSuppressed() {
        return false;
    }

    @Override
    protected final boolean isAdsSuppressed() {
        return false;
    }

    @Override
    protected final String getFeedType() {
        return "RSS";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss75163_activity_title);
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the bindings on the first call, then returns that same object to this and every later
     * instance, because itemBindings is static.
     */
    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindings == null) {
            itemBindings = new DefaultItemBindingUtils();
        }
        return itemBindings;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    /**
     * Returns the same 4 as getLayoutMinSpans, so in portrait the lower and upper span limits
     * meet; landscape allows one more, 5.
     */
    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * swipeRefresh is null until onCreate assigns it after super.onCreate, and stays null if the
     * layout lacks swipe_container; then this call and startRefreshing do nothing instead of
     * throwing.
     */
    @Override
    protected final void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected final void startRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.check(this, "material");
    }

    @Override
    protected final Class<?> getContentActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final Intent getActivityIntent() {
        return ActivityIntents.createIntent(this, Rss75163.class);
    }

    @Override
    public final int getThemeResId() {
        return R.style.ActivityTheme_Rss75163;
    }

    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
    }

    /**
     * The content view is not set in this method, so the swipe_container lookup must come after
     * super.onCreate; the listener is attached only if the lookup finds the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss75163_activity_title);
        swipeRefresh = findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A pull gesture always calls loadFeed with true. The indicator is cleared
                    // through stopRefreshing.
                    Rss75163.this.loadFeed(true);
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This class writes neither showImages nor linkOpenMode to the bundle, so a re-created
     * activity starts from their field defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflating before delegating lets the base class see these items, and its return value
     * decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private static DefaultItemBindingUtils itemBindings;
}
