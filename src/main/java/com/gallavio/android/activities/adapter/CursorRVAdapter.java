package com.gallavio.android.activities.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter over the rows of a cursor, one item per row; an item's id is its row's "_id", so ids
 * stay stable when the cursor is replaced.
 */
public abstract class CursorRVAdapter<VH extends RecyclerView.ViewHolder> extends MultipleRVAdapterWrapper.ViewTypeMappedAdapter<VH> {

    protected Cursor mCursor;

    /**
     * @param cursor the rows to show; null shows nothing until {@link #changeCursor} gives one
     */
    public CursorRVAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows the rows of the new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    /**
     * The "_id" of the row at this position, or {@link RecyclerView#NO_ID} when there is none.
     */
    @Override
    public long getItemId(int position) {
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
        }
        return RecyclerView.NO_ID;
    }
}
