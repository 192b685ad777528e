/*
 * A music list row built on the media thumbnail view. The layout, image id, placeholder and
 * overlay resources tell the base class which views to use. setItemMetadata then adds the title,
 * the artist and the icon colour once the base has bound the item. Rows show no picture: the
 * thumbnail path is ignored and no bitmap comes from the provider.
 */
package com.gallavio.android.mediatype.audio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.gallavio.android.source.media.MediaThumbnailView;
import com.gallavio.androidsync.R;
import com.gallavio.client.collection.AudioTupleMetadataItem;
import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.view.ThumbnailView;

/**
 * A row of the music list: the track icon on the colour its size picks, the track's title and
 * its artist.
 */
public class AudioThumbnailView extends MediaThumbnailView {

    public AudioThumbnailView(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vwaudiothumbnail;
    }

    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.audiothumbnail_imgthumb;
    }

    @Override
    protected int getPlaceHolderResourceId() {
        return R.drawable.music_thumbnail;
    }

    @Override
    protected int getThumbnailFixedImageResourceId() {
        return R.drawable.music_thumbnail;
    }

    @Override
    protected int getSelectedOverlayLayout() {
        return R.layout.vwthumbnailselectedoverlaygallery;
    }

    /** A row takes the list's width and is as high as its layout. */
    @Override
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width becomes EXACTLY of the same size, so a row offered at most 1080 px
        // fills all 1080 px. The height spec goes through unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }

    @Override
    protected Bitmap getThumbnailFromProvider(long mediaStoreID) {
        return null;
    }

    /** A song has no picture: the row keeps its track icon. */
    @Override
    public void setThumbnailPath(String path, ThumbnailView.BindToken token) {
    }

    @Override
    public void setItemMetadata(MetadataItem metadataItem, ThumbnailView.BindToken bindToken) {
        super.setItemMetadata(metadataItem, bindToken);
        // Items that are not audio tuples keep only what the base class bound.
        if (!(metadataItem instanceof AudioTupleMetadataItem)) {
            return;
        }
        AudioTupleMetadataItem track = (AudioTupleMetadataItem) metadataItem;
        // The colour is worked out on the calling thread from the track size. Only the view
        // updates are posted with runOnUiThread, as Android views must be touched on the UI
        // thread.
        int color = Controller.getInstance().getCustomization().pickColorForTrackIcon(track.getSize());
        runOnUiThread(() -> {
            thumbImageView.setBackgroundColor(color);
            ((TextView) findViewById(R.id.audiothumbnail_title)).setText(track.getTrackTitle());
            ((TextView) findViewById(R.id.audiothumbnail_artist)).setText(track.getTrackArtist());
        });
    }
}
