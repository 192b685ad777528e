package com.gallavio.android.mediatype.audio;

import android.app.Activity;

import com.gallavio.android.mediatype.picture.PictureOperationThumbnailView;
import com.gallavio.client.controller.Controller;

/**
 * Thumbnail of a song being transferred: its cover when there is one, on the track colour its
 * size picks (as the music list's track icons are coloured).
 */
public class AudioOperationThumbnailView extends PictureOperationThumbnailView {

    public AudioOperationThumbnailView(Activity context) {
        super(context);
    }

    public void setColorFromSize(long size) {
        setBackgroundColor(Controller.getInstance().getCustomization().pickColorForTrackIcon(size));
    }
}
