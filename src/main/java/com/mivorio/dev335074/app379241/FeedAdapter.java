/*
 * RecyclerView adapter over the items cursor of one channel. Each row is bound through the
 * activity's ItemBindingUtils; a tap on the row or on its share control reports the cursor, moved
 * to that row, and the row's position.
 */
package com.mivorio.dev335074.app379241;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Rows follow whatever cursor swapCursor last set, and there are none while it is null. Binding
 * moves that single cursor to the row's position and hands it to the ItemBindingUtils of the
 * context, so the context must be a MivorioRecyclerActivity or the cast fails. A tap looks up the
 * row's current position again and moves the same cursor there before either listener runs.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Cursor cursor, int position);
    }

    public interface OnItemShareListener {
        void onItemShare(Cursor cursor, int position);
    }

    private final Context context;
    private final OnItemClickListener clickListener;
    private final OnItemShareListener shareListener;
    private final boolean showImages;
    private final String aspectRatio;
    private Cursor cursor;

    public FeedAdapter(Context context, OnItemClickListener clickListener, OnItemShareListener shareListener,
                       boolean showImages, String aspectRatio) {
        this.context = context;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        this.showImages = showImages;
        this.aspectRatio = aspectRatio;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // Every row is bound again, because positions in the new cursor need not match those in
        // the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rss_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All rows share one cursor, so it has to be moved here before each bind; bind reads
        // whichever row the cursor stands on.
        cursor.moveToPosition(position);
        ((MivorioRecyclerActivity) context).getItemBindingUtils().bind(holder.itemView, cursor, showImages, aspectRatio);
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View row) {
            super(row);
            row.setOnClickListener(this);
            // The row and its share control share this listener, and onClick tells them apart by
            // view id. Every rss_item row must contain R.id.share, or findViewById returns null
            // here.
            row.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while an adapter update is pending.
            // moveToPosition(-1) returns false, so such a tap is dropped, as is a tap made when
            // there is no cursor.
            int position = getAdapterPosition();
            if (cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            // Each listener gets the shared cursor standing on the tapped row. The next bind moves
            // it.
            if (view.getId() == R.id.share) {
                shareListener.onItemShare(cursor, position);
            } else {
                clickListener.onItemClick(cursor, position);
            }
        }
    }
}
