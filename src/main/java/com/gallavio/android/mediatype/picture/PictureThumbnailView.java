/*
 * Supplies the picture layout, image view id, selection overlay and media-store thumbnail lookup
 * that MediaThumbnailView uses to build a thumbnail. The mosaic and collaborative label subclasses
 * override only the layout and image ids and reuse the rest.
 */
package com.gallavio.android.mediatype.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.gallavio.android.source.media.MediaThumbnailView;
import com.gallavio.androidsync.R;

/**
 * Implementation of the ThumbnailView object for pictures
 */
public class PictureThumbnailView extends MediaThumbnailView {

    public PictureThumbnailView(final Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vwpicturethumbnail;
    }

    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.picturethumbnail_imgthumb;
    }

    @Override
    protected int getPlaceHolderResourceId() {
        // No placeholder image is set, since 0 is never a valid Android resource id.
        return 0;
    }

    @Override
    protected int getThumbnailFixedImageResourceId() {
        return -1;
    }

    /* (non-Javadoc)
     * @see com.gallavio.android.source.media.MediaThumbnailView#getSelectedOverlayLayout()
     */
    @Override
    protected int getSelectedOverlayLayout() {
        return R.layout.vwthumbnailselectedoverlaygallery;
    }

    @Override
    protected Bitmap getThumbnailFromProvider(long mediaId) {
        // Asks the media store for the small MINI_KIND thumbnail of the image with this id, with
        // no decoding options.
        return MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
                mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
