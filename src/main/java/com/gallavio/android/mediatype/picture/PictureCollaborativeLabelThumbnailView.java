package com.gallavio.android.mediatype.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.gallavio.androidsync.R;

/**
 * Implementation of the ThumbnailView object for pictures in collaborative label covers
 */
public class PictureCollaborativeLabelThumbnailView extends PictureThumbnailView {

    /**
     * Reuses the picture thumbnail with the cover layout, with marks turned off and no border.
     */
    public PictureCollaborativeLabelThumbnailView(Activity context) {
        super(context);
        // no marks displayed on this thumbnail
        setMarksEnabled(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vwcollaborativealbumcover;
    }

    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.picturethumb_imgcover;
    }

    @Override
    @Nullable
    protected Drawable buildThumbBorderDrawable(Context context) {
        // do not show borders on reduced cover thumbnail
        return null;
    }

    /**
     * Highlight requests are dropped, so the cover looks the same whatever value is passed.
     */
    @Override
    public void setHighlighted(boolean highlighted) {
        // ignore this no need to highlight cover
    }
}
