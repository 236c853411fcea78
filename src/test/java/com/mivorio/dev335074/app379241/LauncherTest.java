/*
 * Opens the launcher, checks that it lists twelve entries with Technology at position 1, taps that
 * entry and builds the screen from the intent the tap started. The built screen must carry the
 * entry's title and have its list with an adapter, its swipe container and its ad layout.
 */
package com.mivorio.dev335074.app379241;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherListsTheScreensAndOpensTheTappedOne() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ListView list = launcher.getListView();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Technology", list.getAdapter().getItem(1));

        // Position 1 is the second entry, which starts Rss58182.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Rss58182.class.getName(), started.getComponent().getClassName());

        // Built from the launcher's intent, so the screen receives whatever extras the launcher
        // put there.
        Rss58182 screen = Robolectric.buildActivity(Rss58182.class, started).setup().get();
        assertEquals("Technology", screen.getTitle().toString());
        assertNotNull(((RecyclerView) screen.findViewById(R.id.list)).getAdapter());
        assertNotNull(screen.findViewById(R.id.swipe_container));
        assertNotNull(screen.findViewById(R.id.contentAdLayout));
    }
}
