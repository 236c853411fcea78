/*
 * The launcher: lists the feed screens of R.array.activity_000_classes by their titles and opens
 * the one tapped.
 */
package com.mivorio.dev335074.app379241;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * classes is read once in onCreate and kept for clicks. Titles are looked up by the same index
 * from the parallel titles array, so list positions match positions in classes, and a missing
 * title shows as "". A tap opens the matching class through ActivityIntents, which brings back an
 * instance already in the task.
 */
public class MainActivity extends ListActivity {
    private String[] classes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classes = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            titles[i] = ActivityIntents.getActivityTitle(this, i);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        try {
            // Each entry is a class name relative to getPackageName(). A name that cannot be found
            // makes ClassNotFoundException, which is rethrown as IllegalStateException.
            startActivity(ActivityIntents.createIntent(this, Class.forName(getPackageName() + "." + classes[position])));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
