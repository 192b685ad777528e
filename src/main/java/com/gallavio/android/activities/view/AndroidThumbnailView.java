package com.gallavio.android.activities.view;

import android.graphics.Bitmap;

import com.gallavio.client.ui.view.ThumbnailView;

/**
 * A {@link ThumbnailView} on Android, which can also be given a decoded bitmap.
 */
public interface AndroidThumbnailView extends ThumbnailView {

    /**
     * Shows the bitmap, which the view may recycle once it shows another image.
     */
    void setThumbnailBitmap(Bitmap bitmap, BindToken bindToken);

    /**
     * Shows the bitmap; recycable tells whether the view may recycle it once it shows another image.
     */
    void setThumbnailBitmap(Bitmap bitmap, boolean recycable, BindToken bindToken);

    /**
     * @return whether the bitmap is at least as big as the shown thumbnail
     */
    boolean isThumbnailBigEnough(Bitmap bitmap);
}
