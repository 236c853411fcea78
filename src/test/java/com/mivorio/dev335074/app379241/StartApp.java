/*
 * Starts the launcher, prints its title and every entry, then taps the first entry and builds the
 * screen from the intent the tap started. It runs that screen's load, waits until the list has
 * rows, lays it out and prints each visible row's title and date.
 */
package com.mivorio.dev335074.app379241;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher under Robolectric against the feeds that the
 * README's command serves on localhost:8000, and prints what the screens show. Not a test: the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ListView titles = launcher.getListView();
        System.out.println("== " + launcher.getTitle());
        for (int i = 0; i < titles.getAdapter().getCount(); i++) {
            System.out.println(titles.getAdapter().getItem(i));
        }

        shadowOf(titles).performItemClick(0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The class is taken from the started intent, so whichever screen sits at position 0 is
        // built.
        Class<? extends RSSActivityBase> screenClass =
                Class.forName(started.getComponent().getClassName()).asSubclass(RSSActivityBase.class);
        RSSActivityBase screen = Robolectric.buildActivity(screenClass, started).setup().get();
        // Nothing plays the system here, so the load the screen queued is run by hand.
        FeedServer.runStartedService();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Waits for any row at all; if none arrives within the limit, the loop below prints
        // nothing.
        FeedServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        System.out.println("== " + screen.getTitle());
        // Only rows that fit the 1080 by 1920 layout exist as children, so rows beyond that are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            TextView date = (TextView) list.getChildAt(i).findViewById(R.id.date);
            System.out.println(title.getText() + " (" + date.getText() + ")");
        }
    }
}
