package com.gallavio.android.source.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.gallavio.android.activities.adapter.BaseASyncCursorRVAdapter;
import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.util.bus.Bus;
import com.gallavio.client.engine.DownloadToGalleryTaskMessage;
import com.gallavio.client.engine.UploadTaskMessage;

/**
 * The thumbnail of a media item (picture, video): the image from the subclass's layout, the
 * marks layer, an overlay shown while the item is selected or highlighted, and a thin border.
 */
public abstract class MediaThumbnailView extends MediaBaseThumbnailView {

    // Set from buildView, which runs in the super constructor: no initializer, or it would be
    // cleared again once the super constructor returns.
    private View selectedOverlay;

    private boolean highlighted;

    public MediaThumbnailView(final Activity activity) {
        super(activity);
    }

    /**
     * @return the layout holding the thumbnail image
     */
    protected abstract int getLayoutResourceId();

    /**
     * @return the id of the thumbnail image in the layout
     */
    protected abstract int getThumbnailImageResourceId();

    /**
     * @return a drawable the thumbnail always shows whatever the item, or -1 for none
     */
    protected abstract int getThumbnailFixedImageResourceId();

    /**
     * @return the layout laid over the thumbnail while the item is selected or highlighted
     */
    protected abstract int getSelectedOverlayLayout();

    /**
     * The measure specs the view is measured with. By default the width is used for both, so
     * the thumbnail is square.
     */
    protected int[] assignMeasuredDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[] {widthMeasureSpec, widthMeasureSpec};
    }

    /**
     * @return the border drawn over the thumbnail, or null for none
     */
    @Nullable
    protected Drawable buildThumbBorderDrawable(Context context) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), 0x33000000);
        return border;
    }

    /**
     * Turns the marks off.
     * @return this view
     */
    public MediaThumbnailView withMarksDisabled() {
        setMarksEnabled(false);
        return this;
    }

    @Override
    protected ImageView buildView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(getLayoutResourceId(), this, false);
        addView(layout);
        ImageView thumb = (ImageView) layout.findViewById(getThumbnailImageResourceId());
        showFixedImage(thumb);

        selectedOverlay = inflater.inflate(getSelectedOverlayLayout(), this, false);
        selectedOverlay.setVisibility(View.GONE);
        addView(selectedOverlay);

        LinearLayout marksLayer = new LinearLayout(activity);
        marksLayer.setOrientation(LinearLayout.HORIZONTAL);
        addView(marksLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        statesLayerManager.attach(marksLayer);

        Drawable border = buildThumbBorderDrawable(activity);
        if (border != null) {
            setForeground(border);
        }
        setOnTouchListener(new ThumbnailTouchListener());
        return thumb;
    }

    private void showFixedImage(ImageView thumb) {
        int fixedImage = getThumbnailFixedImageResourceId();
        if (thumb != null && fixedImage != -1) {
            thumb.setImageResource(fixedImage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] dimensions = assignMeasuredDimensions(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(dimensions[0], dimensions[1]);
    }

    @Override
    public void setItemMetadata(MetadataItem metadataItem, ThumbnailView.BindToken bindToken) {
        super.setItemMetadata(metadataItem, bindToken);
        updateMarks();
    }

    @Override
    public void setItemSelected(boolean selected) {
        super.setItemSelected(selected);
        updateOverlay();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        updateOverlay();
    }

    @Override
    public void reset() {
        super.reset();
        highlighted = false;
        updateOverlay();
        runOnUiThread(() -> showFixedImage(thumbImageView));
    }

    private void updateOverlay() {
        boolean shown = isItemSelected() || highlighted;
        runOnUiThread(() -> selectedOverlay.setVisibility(shown ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners(Bus.getInstance());
    }

    @Override
    protected void onDetachedFromWindow() {
        Bus.getInstance().unregisterMessageHandler(UploadTaskMessage.class, getUploadMessageListener());
        Bus.getInstance().unregisterMessageHandler(DownloadToGalleryTaskMessage.class, getDownloadMessageListener());
        super.onDetachedFromWindow();
    }

    /**
     * A binding of a drawable to a view holder made off the UI thread, see
     * {@link MediaBaseThumbnailView#bindDrawableAsync}.
     */
    public abstract static class BindDrawableTask implements Runnable {

        protected final BaseASyncCursorRVAdapter.MediaThumbnailViewHolder holder;

        protected BindDrawableTask(BaseASyncCursorRVAdapter.MediaThumbnailViewHolder holder) {
            this.holder = holder;
        }
    }
}
