package com.gallavio.android.mediatype.video;

import android.app.Activity;

/**
 * Video thumbnail shown as a label cover, the size of its container. Its marks are turned off
 * by whoever builds it.
 */
public class VideoLabelCoverThumbnailView extends VideoThumbnailView {

    public VideoLabelCoverThumbnailView(Activity activity) {
        super(activity);
    }

    @Override
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }
}
