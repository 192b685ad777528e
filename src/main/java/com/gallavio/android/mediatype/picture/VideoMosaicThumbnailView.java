package com.gallavio.android.mediatype.picture;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.gallavio.android.mediatype.video.VideoThumbnailView;
import com.gallavio.androidsync.R;

/**
 * Video thumbnail for mosaic layouts, kept in this package alongside the picture mosaic view. It
 * has its own layout and image view, and takes the container's measure specs as its size.
 */
public class VideoMosaicThumbnailView extends VideoThumbnailView {

    public VideoMosaicThumbnailView(final Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vwvideo_mosaic_thumbnail;
    }

    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.videothumbnail_imgthumb_mosaic;
    }

    protected void hidePlayIcon(final boolean hide) {
        // The visibility change is posted to the UI thread, so callers on other threads can use
        // this method.
        runOnUiThread(() -> {
            ImageView iconPlay = (ImageView) findViewById(R.id.videothumbnail_img_play);
            if (hide) {
                // GONE removes the play icon from layout, not just from sight.
                iconPlay.setVisibility(View.GONE);
            } else {
                iconPlay.setVisibility(View.VISIBLE);
            }
        });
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
