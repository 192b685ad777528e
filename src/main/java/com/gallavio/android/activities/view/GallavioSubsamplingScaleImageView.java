package com.gallavio.android.activities.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The app's zoomable picture view (pinch to zoom, pan), as the item previewers' layouts name it.
 */
public class GallavioSubsamplingScaleImageView extends SubsamplingScaleImageView {

    public GallavioSubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
