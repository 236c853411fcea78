/*
 * One page of the detail screen: the item's title and date over a web view that shows either the
 * item's content as HTML or, when links open in the app, the item's link. The Refresh menu item
 * reloads that page.
 */
package com.mivorio.dev335074.app379241;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class RSSContentFragment extends Fragment {
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String description, String datetime,
                                                 boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("datetime", datetime);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.rss_content_fragment, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) page.findViewById(R.id.date)).setText(args.getString("datetime"));

        webView = page.findViewById(R.id.web);
        if (args.getBoolean("openLinkInApp")) {
            // Pages that the link leads to open here too, not in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(args.getString("link"));
        } else {
            webView.loadDataWithBaseURL(args.getString("link"), args.getString("description"), "text/html", "utf-8", null);
        }
        return page;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
