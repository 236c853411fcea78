/*
 * The detail screen's pager, whose pages hold web views.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
