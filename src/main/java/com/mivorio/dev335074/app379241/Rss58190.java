/*
 * Provides RSSActivityBase's hooks with fixed values and resources named for this class, such as
 * the feed URL, title and theme. Links use OPEN_LINK_IN_APP with RSSClassicContentActivity as the
 * content class, and both ad flags return true. The swipe container found in onCreate is the only
 * runtime state. The two refresh methods and the pull-to-refresh listener share it.
 */
package com.mivorio.dev335074.app379241;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Same settings as Rss58182: links open in the app, and ads are suppressed on the detail
 * screen.
 */
public class Rss58190 extends RSSActivityBase {

  @Override
  public ItemBindingUtils getItemBindingUtils() {
    // Built on the first call and stored statically, so every instance of this class in the
    // process reuses the same object afterwards.
    if (itemBindings == null)
      itemBindings = new DefaultItemBindingUtils();
    return itemBindings;
  }

  private static DefaultItemBindingUtils itemBindings;

  private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected int getDecorationType() {
    return 1;
  }

  @Override
  protected float getDecorationSize() {
    return 4.0F;
  }

  private SwipeRefreshLayout swipeRefresh;

  @Override
  protected final void stopRefreshing() {
    // swipeRefresh is null before onCreate assigns it, and stays null if the layout lacks
    // swipe_container; both refresh methods then return without effect.
    if(swipeRefresh != null)
      swipeRefresh.setRefreshing(false);
  }

  @Override
  protected final void startRefreshing() {
    if(swipeRefresh != null)
      swipeRefresh.setRefreshing(true);
  }


  @Override
  protected boolean isParentReachable() {
    return parentChecker.check(this, "material");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Rss58190_activity_title);

    // Looked up only once super.onCreate has returned; without this view the listener is never
    // attached and loadFeed is not reached by a pull.
    swipeRefresh = findViewById(R.id.swipe_container);
    if (swipeRefresh != null) {
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
          // Pull-to-refresh passes true to loadFeed.
          Rss58190.this.loadFeed(true);
        }
      });
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.rss_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() { return false; }

  @Override
  protected int getLayoutStyle() { return 0; }

  @Override
  protected int getLayoutColumns() { return 4; }

  @Override
  protected boolean getLayoutMatchNaturalSpanSize() { return true; }

  @Override
  protected int getLayoutMinSpans() { return 4; }

  @Override
  protected float getLayoutMinSpanSize() { return 180.0F; }

  @Override
  protected float getLayoutMaxSpanSize() { return 0.0F; }

  /**
   * The portrait maximum of 4 equals getLayoutMinSpans, so portrait always uses 4 spans; landscape
   * may reach 5.
   */
  @Override
  protected int getLayoutMaxSpansPortrait() { return 4; }

  @Override
  protected int getLayoutMaxSpansLandscape() { return 5; }

  /**
   * The same flag serves getShowImages and the adapter; the adapter gets the value at
   * construction, as a boolean is passed by value.
   */
  private boolean showImages = true;

  /**
   * Package-private and not final, so code in this package can reassign it later; getLinkOpenMode
   * returns its current value each time.
   */
  int linkOpenMode = RSSActivityBase.LayoutConstants.OPEN_LINK_IN_APP;

  @Override
  protected final int getLinkOpenMode() {
    return linkOpenMode;
  }

  @Override
  protected final String getFeedUrl() {
    return getString(R.string.Rss58190_rss_feed_url);
  }

  @Override
  protected final String getFeedType() { return "RSS"; }

  @Override
  protected final boolean getShowImages() { return showImages; }

  @Override
  protected final boolean isAdMobSuppressed() { return true; }

  @Override
  protected final boolean isAdsSuppressed() { return true; }

  @Override
  protected final String getActivityTitle() {  return getString(R.string.Rss58190_activity_title);  }

  @Override
  public final int getThemeResId() { return R.style.ActivityTheme_Rss58190; }

  @Override
  protected final Intent getActivityIntent() { return ActivityIntents.createIntent(this, Rss58190.class); }

  @Override
  protected final Class<?> getContentActivityClass() { return RSSClassicContentActivity.class; }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    // Creates a new adapter per call, passing this activity as all three of the first arguments,
    // then the image flag and the "16:9" ratio string.
    return new FeedAdapter(this, this, this, showImages, "16:9");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // Inflated before super runs, so the base sees these items; the base's return value decides
    // whether the menu is shown.
    inflater.inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
