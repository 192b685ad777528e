package com.gallavio.android.activities.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.client.ui.view.ThumbnailView;

import io.reactivex.disposables.Disposable;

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

        /** The thumbnail load of the item last bound to this holder, if still pending. */
        private Disposable bindDisposable;

        public MediaThumbnailViewHolder(ThumbnailView thumbnailView) {
            super((View) thumbnailView.getThumbnailView());
            this.thumbnailView = thumbnailView;
        }

        public ThumbnailView getThumbnailView() {
            return thumbnailView;
        }

        /**
         * Cancels the pending load of the former item and keeps the new one.
         */
        public void setBindDisposable(Disposable disposable) {
            disposeBinding();
            bindDisposable = disposable;
        }

        public void disposeBinding() {
            if (bindDisposable != null) {
                bindDisposable.dispose();
                bindDisposable = null;
            }
        }
    }
}
