/*
 * Pager adapter with one fragment per cursor row; subclasses build the fragment from the cursor,
 * moved to the page's row.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return getItem(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** Pages are rebuilt for a new cursor, since rows may have moved. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }
}
