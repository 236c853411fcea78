/*
 * Detail screen that pages through a channel's items in a WebViewPager, with one
 * RSSContentFragment per cursor row. The options menu depends on the current page's link and on
 * openLinkInApp.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    /**
     * Moves the shared adapter cursor to the pager's current page to read its link. The menu with
     * refresh is used only when links open in the app and that link is non-empty.
     */
    @Override
    protected final int getOptionsMenuResource() {
        Cursor cursor = pagerAdapter.getCursor();
        String itemLink = "";
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem())) {
            itemLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }

        return (openLinkInApp && itemLink != null && !itemLink.equals("")) ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected final CursorFragmentPagerAdapter createPagerAdapter() {
        return new ClassicContentAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager findPager() {
        return findViewById(R.id.pager);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns an empty array, so no parent class names are reported.
        return new String[0];
    }

    public final class ClassicContentAdapter extends CursorFragmentPagerAdapter {
        public ClassicContentAdapter(Context pContext, FragmentManager pFm) {
            super(pContext, pFm);
        }

        @Override
        public final Fragment getItem(Cursor cursor) {
            String itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String itemLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String itemDescription = getItemContent(cursor);

            String datetime = "";
            String itemDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if (itemDate != null && !itemDate.equals("")) {
                Date date = RefreshDateFormatter.parse(itemDate);
                Date now = new Date();

                if (date != null) {
                    datetime = RefreshDateFormatter.formatRelative(date, now);
                }
            }

            return RSSContentFragment.newInstance(itemTitle, itemLink, itemDescription, datetime, openLinkInApp);
        }
    }
}
