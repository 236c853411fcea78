/*
 * Base of the feed list screens: shows the RecyclerView of R.layout.rss_main with the adapter that
 * the subclass creates, and hands it each new items cursor. Every screen asks for layout style 0,
 * a plain vertical list; decoration type 1 spaces the rows by getDecorationSize dp.
 */
package com.mivorio.dev335074.app379241;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public abstract class MivorioRecyclerActivity extends MivorioActivity {
    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();
    public abstract ItemBindingUtils getItemBindingUtils();
    protected abstract int getLayoutStyle();
    protected abstract int getLayoutColumns();
    protected abstract boolean getLayoutMatchNaturalSpanSize();
    protected abstract int getLayoutMinSpans();
    protected abstract float getLayoutMinSpanSize();
    protected abstract float getLayoutMaxSpanSize();
    protected abstract int getLayoutMaxSpansPortrait();
    protected abstract int getLayoutMaxSpansLandscape();
    protected abstract int getDecorationType();
    protected abstract float getDecorationSize();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        if (getDecorationType() == 1) {
            final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDecorationSize(),
                    getResources().getDisplayMetrics());
            list.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = space;
                }
            });
        }
        adapter = createAdapter();
        list.setAdapter(adapter);
    }

    protected void swapCursor(Cursor cursor) {
        ((FeedAdapter) adapter).swapCursor(cursor);
    }
}
