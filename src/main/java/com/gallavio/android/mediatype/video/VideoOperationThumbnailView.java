package com.gallavio.android.mediatype.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Video thumbnail shown for an item being transferred: no marks, no border, and the size of
 * its container.
 */
public class VideoOperationThumbnailView extends VideoThumbnailView {

    public VideoOperationThumbnailView(Activity context) {
        super(context);
        setMarksEnabled(false);
    }

    @Override
    @Nullable
    protected Drawable buildThumbBorderDrawable(Context context) {
        return null;
    }

    @Override
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }
}
