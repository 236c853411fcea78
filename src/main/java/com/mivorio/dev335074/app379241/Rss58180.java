/*
 * Answers the hooks of RSSActivityBase with constants and resources named for this class, such as
 * the feed URL, title and theme. Links use OPEN_DETAILS, with RSSClassicContentActivity as the
 * content class, and both ad flags return false. The only runtime state is the swipe container
 * that onCreate finds. The refresh methods and the pull-to-refresh listener share that container.
 */
package com.mivorio.dev335074.app379241;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Feed list screen; all behaviour comes from RSSActivityBase and this class only supplies fixed
 * settings. Links open in the details view, with ads shown on it.
 */
public class Rss58180 extends RSSActivityBase {

  @Override
  public ItemBindingUtils getItemBindingUtils() {
    // Created on the first call and held in a static field, so every instance of this class in the
    // process reuses one object.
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
    // swipeRefresh is null before onCreate finds it, and stays null when the layout lacks
    // swipe_container; in both cases the two refresh methods do nothing.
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

    setToolbarTitle(R.string.Rss58180_activity_title);

    // Looked up only after super.onCreate returns; if the view is absent, no refresh listener is
    // set and pull-to-refresh never calls loadFeed.
    swipeRefresh = findViewById(R.id.swipe_container);
    if (swipeRefresh != null) {
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
          // Pull-to-refresh passes true to loadFeed. Other callers in the base may pass false.
          Rss58180.this.loadFeed(true);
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
   * Portrait caps the grid at 4 spans, the same as getLayoutMinSpans, so portrait has no room
   * between minimum and maximum; landscape allows 5.
   */
  @Override
  protected int getLayoutMaxSpansPortrait() { return 4; }

  @Override
  protected int getLayoutMaxSpansLandscape() { return 5; }

  /**
   * One flag feeds both getShowImages and the adapter constructor; the adapter gets the value at
   * creation, since a boolean passes by value.
   */
  private boolean showImages = true;

  /**
   * Package-private and not final, so code in this package can change it after construction;
   * getLinkOpenMode returns whatever it holds at call time.
   */
  int linkOpenMode = RSSActivityBase.LayoutConstants.OPEN_DETAILS;

  @Override
  protected final int getLinkOpenMode() {
    return linkOpenMode;
  }

  @Override
  protected final String getFeedUrl() {
    return getString(R.string.Rss58180_rss_feed_url);
  }

  @Override
  protected final String getFeedType() { return "RSS"; }

  @Override
  protected final boolean getShowImages() { return showImages; }

  @Override
  protected final boolean isAdMobSuppressed() { return false; }

  @Override
  protected final boolean isAdsSuppressed() { return false; }

  @Override
  protected final String getActivityTitle() {  return getString(R.string.Rss58180_activity_title);  }

  @Override
  public final int getThemeResId() { return R.style.ActivityTheme_Rss58180; }

  @Override
  protected final Intent getActivityIntent() { return ActivityIntents.createIntent(this, Rss58180.class); }

  @Override
  protected final Class<?> getContentActivityClass() { return RSSClassicContentActivity.class; }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    // Builds a new adapter on every call, passing this activity in all three of the first slots,
    // the image flag and the "16:9" ratio string.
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
    // Inflated before super runs, so the base sees these items in the menu; the base's return
    // value decides whether the menu is shown.
    inflater.inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
