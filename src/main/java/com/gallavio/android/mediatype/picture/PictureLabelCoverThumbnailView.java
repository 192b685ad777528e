package com.gallavio.android.mediatype.picture;

import android.app.Activity;

/**
 * Picture thumbnail shown as a label cover: no marks, and the size of its container.
 */
public class PictureLabelCoverThumbnailView extends PictureThumbnailView {

    public PictureLabelCoverThumbnailView(Activity context) {
        super(context);
        setMarksEnabled(false);
    }

    @Override
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }
}
