package com.gallavio.android.mediatype.picture;

import android.app.Activity;

import com.gallavio.androidsync.R;

/**
 * Picture thumbnail for mosaic layouts: a different layout and image view, and sizes taken from
 * the container's measure specs, which are passed through unchanged.
 */
public class PictureMosaicThumbnailView extends PictureThumbnailView {

    public PictureMosaicThumbnailView(final Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vwpicture_mosaic_thumbnail;
    }

    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.picturethumbnail_imgthumb_mosaic;
    }

    /**
     * Use the dimensions passed by the container as the measured dimensions of this view.
     * @param widthMeasureSpec  the width passed by the parent
     * @param heightMeasureSpec the height passed by the parent
     */
    @Override
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        // passed parameter contains the dimension of the view measured by the container, this way we allow the view to take the full
        // dimension of its parent
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }
}
