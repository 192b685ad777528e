package com.gallavio.android.mediatype.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.gallavio.android.source.media.MediaThumbnailView;
import com.gallavio.androidsync.R;
import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.collection.VideoMetadataItem;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.util.StringUtil;

/**
 * A thumbnail view for a video item.
 */
public class VideoThumbnailView extends MediaThumbnailView {

    public VideoThumbnailView(Activity activity) {
        super(activity);
    }

    @Override
    public void setItemMetadata(final MetadataItem item, final ThumbnailView.BindToken bindToken) {
        super.setItemMetadata(item, bindToken);

        // Binding is posted to the UI thread. By the time it runs, the view may be bound to
        // another item, so a stale token aborts. A null token always binds.
        runOnUiThread(() -> {
            //  Control if the token is still valid before finalizing the binding
            if (bindToken != null && !bindToken.isValid()) {
                //  The token is no longer valid, quit immediately.
                return;
            }

            setItemInternal(item);

        });
    }

    private void setItemInternal(MetadataItem item) {
        if (item instanceof VideoMetadataItem) {
            // Update the play icon and duration if they are passed
            VideoMetadataItem video = (VideoMetadataItem)item;

            int duration = video.getVideoDuration();
            // A zero or negative duration leaves the label untouched. reset() is what clears it.
            if (duration > 0) {
                TextView txtDuration = (TextView)findViewById(R.id.videothumbnail_lblduration);
                if (txtDuration != null) {
                    txtDuration.setText(StringUtil.getStringDuration(duration));
                }
            }
            View playImg = findViewById(R.id.videothumbnail_img_play);
            if (playImg != null) {
                // Movie items get a different play icon from plain videos.
                if (video.isMovie()) {
                    playImg.setBackgroundResource(R.drawable.play_movie);
                } else {
                    playImg.setBackgroundResource(R.drawable.play);
                }
            }
        }
    }

    @Override
    public void reset() {
        // Clears the duration before the base reset, so a reused view never shows the previous
        // item's duration.
        TextView txtDuration = (TextView)findViewById(R.id.videothumbnail_lblduration);
        if (txtDuration != null) {
            txtDuration.setText("");
        }
        super.reset();
    }

    @Override
    protected Bitmap getThumbnailFromProvider(long itemId) {
        // itemId is the media provider row id of the video. The null argument means no decoding
        // options are passed.
        return MediaStore.Video.Thumbnails.getThumbnail(
                getContext().getContentResolver(),
                itemId,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
    }


    /**
     * Returns the layout of the internal resource
     * @return the layout resource id
     */
     @Override
    protected int getLayoutResourceId() {
        return R.layout.vwvideothumbnail;
    }

    /**
     * Returns the image place holder drawable in the internal resource
     * @return the drawable resource id
     */
    @Override
    protected int getPlaceHolderResourceId() {
        return R.drawable.common_imgvideo;
    }

    /**
     * Returns the layout of the selected overlay in the internal resource
     * @return the layout resource id
     */
    @Override
    protected int getSelectedOverlayLayout() {
        return R.layout.vwthumbnailselectedoverlaygallery;
    }

    /**
     * Returns the thumbnail image resource id in the internal resource
     * @return the thumbnail image resource id
     */
    @Override
    protected int getThumbnailImageResourceId() {
        return R.id.videothumbnail_imgthumb;
    }

    @Override
    protected int getThumbnailFixedImageResourceId() {
        return -1;
    }
}
