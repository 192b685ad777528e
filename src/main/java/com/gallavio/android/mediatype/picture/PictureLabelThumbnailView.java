package com.gallavio.android.mediatype.picture;

import android.app.Activity;

/**
 * Picture thumbnail shown in a label's item list: the plain picture thumbnail without marks.
 */
public class PictureLabelThumbnailView extends PictureThumbnailView {

    public PictureLabelThumbnailView(Activity context) {
        super(context);
        setMarksEnabled(false);
    }
}
