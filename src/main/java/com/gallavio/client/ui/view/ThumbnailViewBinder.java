package com.gallavio.client.ui.view;

import com.gallavio.storage.Tuple;

import io.reactivex.disposables.Disposable;

/**
 * Fills a thumbnail view with an item: its metadata (marks) and its best local thumbnail.
 */
public interface ThumbnailViewBinder {

    /**
     * Shows the item in the view. The thumbnail is set later, only while the token is valid.
     *
     * @return the pending thumbnail load; disposing it cancels the load when the view is rebound
     */
    Disposable bindMetadataAndLocalThumbnail(ThumbnailView view, Tuple item, ThumbnailView.BindToken token);
}
