/*
 * An RSS list screen that answers RSSActivityBase's override hooks with resource-backed feed URL
 * and title, fixed layout and decoration numbers, unsuppressed ads, and RSSClassicContentActivity
 * as the screen for items. onCreate finds the swipe container and hooks its refresh gesture to
 * loadFeed(true). The base class then shows and hides the spinner through startRefreshing and
 * stopRefreshing, which act on the view field set in onCreate. The binding helper and theme
 * checker live in static fields shared by all instances of this class.
 */
package com.mivorio.dev335074.app379241;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss86809 extends RSSActivityBase {
  /**
   * Created on the first getItemBindingUtils call and then shared by every instance of this class
   * for the rest of the process; the creation is not synchronized.
   */
  private static DefaultItemBindingUtils bindingUtils;

  /**
   * Set once in the static initializer and read only in isParentReachable.
   */
  private static MivorioActivity.ThemeChecker themeChecker;

  static {
    themeChecker = new MivorioActivity.ThemeChecker();
  }

  /**
   * Assigned in onCreate, and left null when the layout lacks a swipe_container view.
   */
  private SwipeRefreshLayout refreshLayout;

  private boolean showImages;

  /**
   * Package-private and set to OPEN_DETAILS by the constructor; getLinkOpenMode reports its
   * current value.
   */
  int linkOpenMode;

  public Rss86809()  {
    this.showImages = true;
    this.linkOpenMode = RSSActivityBase.LayoutConstants.OPEN_DETAILS;
  }

  @Override
  protected final int getLinkOpenMode()  {
    return this.linkOpenMode;
  }

  @Override
  protected final String getFeedUrl()  {
    // The URL comes from a string resource, read on every call.
    return this.getString(R.string.Rss86809_rss_feed_url);
  }

  @Override
  protected final boolean getShowImages()  {
    return this.showImages;
  }

  @Override
  protected RecyclerView.Adapter createAdapter()  {
    // The show-images flag goes to the adapter as well, so the list and the service agree.
    return new FeedAdapter(this, this, this, this.showImages, "16:9");
  }

  @Override
  protected final boolean isAdMobSuppressed()  {
    return false;
  }

  @Override
  protected final boolean isAdsSuppressed()  {
    return false;
  }

  @Override
  protected final String getFeedType()  {
    return "RSS";
  }

  @Override
  protected final String getActivityTitle()  {
    return this.getString(R.string.Rss86809_activity_title);
  }

  @Override
  protected float getDecorationSize()  {
    return 4F;
  }

  @Override
  protected int getDecorationType()  {
    return 1;
  }

  @Override
  protected boolean getHandleCustomWindowColor()  {
    return false;
  }

  @Override
  public ItemBindingUtils getItemBindingUtils()  {
    // Only the first call allocates the helper; every later call returns that same object.
    if (Rss86809.bindingUtils == null)
      Rss86809.bindingUtils = new DefaultItemBindingUtils();
    return Rss86809.bindingUtils;
  }

  @Override
  protected int getLayoutColumns()  {
    return 4;
  }

  @Override
  protected boolean getLayoutMatchNaturalSpanSize()  {
    return true;
  }

  @Override
  protected float getLayoutMaxSpanSize()  {
    return 0.0F;
  }

  @Override
  protected int getLayoutMaxSpansLandscape()  {
    return 5;
  }

  @Override
  protected int getLayoutMaxSpansPortrait()  {
    return 4;
  }

  @Override
  protected float getLayoutMinSpanSize()  {
    return 180.0F;
  }

  @Override
  protected int getLayoutMinSpans()  {
    return 4;
  }

  @Override
  protected int getLayoutStyle()  {
    return 0;
  }

  @Override
  public String[] getParentClassNamesArray()  {
    // Reads the class-name array from resources each time it is called.
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final void stopRefreshing()  {
    // Guarded so that start and stop are no-ops when onCreate found no swipe view.
    if (this.refreshLayout != null)
      this.refreshLayout.setRefreshing(false);
  }

  @Override
  protected final void startRefreshing()  {
    if (this.refreshLayout != null)
      this.refreshLayout.setRefreshing(true);
  }

  @Override
  protected boolean isParentReachable()  {
    // Delegates to ThemeChecker.check with this activity and the argument "material".
    return Rss86809.themeChecker.check(this, "material");
  }

  @Override
  protected final Class<?> getContentActivityClass()  {
    return RSSClassicContentActivity.class;
  }

  @Override
  protected final Intent getActivityIntent()  {
    return ActivityIntents.createIntent(this, Rss86809.class);
  }

  @Override
  public final int getThemeResId()  {
    return R.style.ActivityTheme_Rss86809;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)  {
    // Called before findViewById, which yields null unless a content view holding swipe_container
    // is in place by then.
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Rss86809_activity_title);
    this.refreshLayout = findViewById(R.id.swipe_container);
    if (this.refreshLayout != null)
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public final void onRefresh()  {
          // The pull gesture reloads through the base class with the argument true, whose effect
          // is defined in loadFeed.
          Rss86809.this.loadFeed(true);
        }

      }
);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)  {
    // Inflating before super lets super see these items and add its own, and super's result
    // decides whether the menu appears.
    getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)  {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setContentView()  {
    this.setContentView(R.layout.rss_main);
  }

}
