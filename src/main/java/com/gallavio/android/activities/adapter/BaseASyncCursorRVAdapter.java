package com.gallavio.android.activities.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.client.ui.view.ThumbnailView;

/**
 * Cursor adapter whose rows are shown by thumbnail views.
 */
public abstract class BaseASyncCursorRVAdapter extends CursorRVAdapter<BaseASyncCursorRVAdapter.MediaThumbnailViewHolder> {

    public BaseASyncCursorRVAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * The holder of one row's thumbnail view.
     */
    public static class MediaThumbnailViewHolder extends RecyclerView.ViewHolder {

        private final ThumbnailView thumbnailView;

        public MediaThumbnailViewHolder(ThumbnailView thumbnailView) {
            super((View) thumbnailView.getThumbnailView());
            this.thumbnailView = thumbnailView;
        }

        public ThumbnailView getThumbnailView() {
            return thumbnailView;
        }
    }
}
