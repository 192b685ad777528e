/*
 * Shows one media item as a thumbnail tile with status marks and its own touch handling.
 * Subclasses supply the ImageView, the placeholder resource and thumbnails read from the media
 * provider. A caller first gets a BindToken for the item id, then calls setThumbnailPath or
 * setThumbnailBitmap. Decoding runs on the calling thread, and the image is applied later on the
 * UI thread only if the token is still valid. Upload, download, quota, size and origin marks are
 * worked out from the pending-transfer repositories and the monitors' last events, and bus
 * messages keep them current.
 */
package com.gallavio.android.source.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.gallavio.android.activities.adapter.BaseASyncCursorRVAdapter;
import com.gallavio.android.activities.view.AndroidThumbnailView;
import com.gallavio.android.widget.statelayer.StateLayerWrapper;
import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.collection.MetadataItemFactory;
import com.gallavio.client.collection.TupleMetadataItem;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.engine.DownloadToGalleryTaskMessage;
import com.gallavio.client.engine.UploadTaskMessage;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.label.model.Point;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.util.AndroidMediaUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.transfer.UploadsMonitor;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Each instance is reused for different items; getBindToken and reset are what separate one
 * binding from the next, so any state added here must be cleared in reset.
 */
public abstract class MediaBaseThumbnailView extends FrameLayout implements AndroidThumbnailView {

    private static final String TAG_LOG = MediaBaseThumbnailView.class.getSimpleName();

    /**
     * Edge length, in pixels before pxToDip conversion, used only by the OutOfMemoryError fallback
     * in setBitmapDrawable.
     */
    private static final int THUMBNAIL_SIZE = 176;

    /**
     * Fraction of the boundary's own width or height by which setCenterBoundary may widen it on
     * each side.
     */
    private final double BOUNDARY_ZOOM_FACTOR = 0.6;

    protected final ImageView thumbImageView;

    protected final StateLayerWrapper statesLayerManager;

    protected RefreshablePlugin refreshablePlugin;

    protected com.gallavio.client.ui.view.OnClickListener onClickListener;

    protected com.gallavio.client.ui.view.OnLongClickListener onLongClickListener;

    protected String thumbPath;

    protected long mediaProviderId = -1;

    protected Activity activity;

    /**
     * True when the current drawable's bitmap belongs to this view and may be recycled by
     * freeBitmap; placeholders set it to false.
     */
    private boolean showingRecycableImage;

    private boolean marksEnabled = true;

    private boolean deviceMarkEnabled = true;

    protected UploadMessageListener uploadMessageListener;

    protected DownloadMessageListener downloadMessageListener;

    private boolean selected;

    /**
     * Guards currentBindToken, because binding can be requested from a thread other than the UI
     * thread.
     */
    private final Object bindTokenLock = new Object();

    private ThumbnailView.BindToken currentBindToken;

    /**
     * Boundary corners are percentages of the image size (0 to 100). The defaults cover the whole
     * image, which isRecenteringNeeded treats as "no boundary".
     */
    private Point boundaryTopLeft = new Point(0.0, 0.0);

    private Point boundaryBottomRight = new Point(100.0, 100.0);

    protected MetadataItem metadataItem;

    public MediaBaseThumbnailView(final Activity activity) {
        super(activity);
        this.activity = activity;
        statesLayerManager = new StateLayerWrapper();
        // buildView runs while the superclass constructor is still executing, so field
        // initializers of the subclass have not run yet when it is called.
        thumbImageView = buildView(activity);
    }

    protected abstract ImageView buildView(Activity activity);

    /**
     * Return the resource id for the place holder icon
     * @return int
     */
    protected abstract int getPlaceHolderResourceId();

    /**
     * Return the object to be added to the view hierarchy. By default returns
     * the view itself. This is useful for external views that use a thumbnail
     * view as internal component but they need to be added to the layout
     * instead
     * @return the object that needs to be added to the view hierarchy to
     * include the thumbnail
     */
    @Override
    public Object getThumbnailView() {
        return this;
    }

    /**
     * Compares against the sync source of the plugin carried by a transfer event's ItemInfo.
     */
    protected boolean isThisItem(Long id, RefreshablePlugin rPlugin) {
        return isThisItem(id,rPlugin.getSyncSource());
    }

    /**
     * The item ids must be equal and the sync sources must be the same instance (reference
     * comparison). The result is false when the view has no tuple-backed item or no plugin yet.
     */
    protected boolean isThisItem(Long id, SyncSource syncSource) {
        Long itemId = getItemId();
        return (   itemId != null
                && refreshablePlugin != null
                && itemId.equals(id)
                && refreshablePlugin.getSyncSource() == syncSource);
    }

    /**
     * Drops the cached handlers, so the next registerListeners call creates new ones instead of
     * reusing the old instances.
     */
    protected void resetMessageListeners() {
        uploadMessageListener = null;
        downloadMessageListener = null;
    }

    /**
     * Both handlers are created lazily and cached, so registering again hands the bus the same
     * instances.
     */
    public void registerListeners(Bus bus) {
        bus.registerMessageHandler(UploadTaskMessage.class, getUploadMessageListener());
        bus.registerMessageHandler(DownloadToGalleryTaskMessage.class, getDownloadMessageListener());
    }

    @Override
    public ThumbnailView.BindToken getBindToken(Long itemId) {
        // Asking again for the same item returns the existing token. Asking for a different id
        // invalidates the old token, so UI updates still queued for the previous item are dropped,
        // and then reset() clears the view.
        synchronized (bindTokenLock) {
            if (currentBindToken != null) {
                if (!currentBindToken.getItemId().equals(itemId)) {
                    currentBindToken.invalidate();
                    currentBindToken = new ThumbnailView.BindToken(itemId);
                    reset();
                }
            } else {
                currentBindToken = new ThumbnailView.BindToken(itemId);
            }
        }
        return currentBindToken;
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void setItemSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isItemSelected() {
        return selected;
    }

    @Override
    public final void setItemMetadata(Tuple item, RefreshablePlugin rPlugin) {
        // The tuple is wrapped as a MetadataItem with no token. refreshablePlugin is assigned
        // after the overload returns, so the overload still sees the previous plugin.
        setItemMetadata(MetadataItemFactory.fromTuple(item), null);
        refreshablePlugin = rPlugin;
    }

    @Override
    public void setItemMetadata(MetadataItem metadataItem, ThumbnailView.BindToken bindToken) {
        this.metadataItem = metadataItem;
    }

    @Override
    public void updateDownloadMarkStatus(ThumbnailView.DownloadMarkStatus status) {
        // Maps the status onto two layer flags: the download mark is shown for both scheduled and
        // downloading, and the animation only for downloading.
        switch (status) {
            case NONE:
                statesLayerManager.setToDownload(false);
                statesLayerManager.enableDownloadAnimation(false);
                break;
            case SCHEDULED_FOR_DOWNLOAD:
                statesLayerManager.setToDownload(true);
                statesLayerManager.enableDownloadAnimation(false);
                break;
            case DOWNLOADING:
                statesLayerManager.setToDownload(true);
                statesLayerManager.enableDownloadAnimation(true);
                break;
        }
    }

    @Override
    public void setThumbnailPath(@Nullable String path, ThumbnailView.BindToken token) {
        // Runs on the caller's thread, so any file decoding happens there and only the final
        // drawable change is posted to the UI thread.
        setThumbnailPathSynchronous(path, token);
    }

    private void setThumbnailPathSynchronous(@Nullable String path, ThumbnailView.BindToken token) {
        // A null or empty path shows the placeholder. Any other path is normalized first, and if
        // normalization yields "", showRealImage does nothing.
        if (StringUtil.isNotNullNorEmpty(path)) {
            thumbPath = getThumbPath(path);
            showRealImage(token);
        } else {
            showPlaceHolder(token);
        }
    }

    @Override
    public boolean isThumbnailBigEnough(String path) {
        // Only the bounds are decoded, without pixels. If the file cannot be decoded,
        // BitmapFactory reports outWidth as -1, so the result is false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return isThumbnailBigEnough(options.outWidth, options.outHeight);
    }

    @Override
    public void setThumbnailBitmap(Bitmap bitmap, ThumbnailView.BindToken bindToken) {
        setThumbnailBitmap(bitmap, true, bindToken);
    }

    @Override
    public boolean isThumbnailBigEnough(Bitmap bitmap) {
        return isThumbnailBigEnough(bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean isThumbnailBigEnough(int width, int height) {
        // Before layout the view measures 0x0, so any decodable image counts as big enough.
        return width >= thumbImageView.getWidth() && height >= thumbImageView.getHeight();
    }

    /**
     * Compute the max sample size for the bitmap factory as the ratio between the image size
     * and the image view size (at least 1).
     * If a boundary is set, only the boundary region of the image is taken into consideration,
     * scaled by the display density.
     */
    private int getMaxPossibleSampleSize(int width, int height) {
        // With a boundary, the region's size times the display density is compared, not the full
        // image. Example: a 4000x3000 image with boundary (25,0)-(75,50) and density 2 gives
        // 4000x3000 again; against a 200x200 view that is 20 and 15, so 15 is returned.
        // BitmapFactory then rounds the value down to a power of two (8).
        if (isRecenteringNeeded()) {
            double left = boundaryTopLeft.getX() / 100;
            double top = boundaryTopLeft.getY() / 100;
            double right = boundaryBottomRight.getX() / 100;
            double bottom = boundaryBottomRight.getY() / 100;
            float density = Math.max(MediaBaseThumbnailView.this.getResources().getDisplayMetrics().density, 1.0f);
            width = (int) ((int) (right * width - left * width) * density);
            height = (int) ((int) (bottom * height - top * height) * density);
        }
        int maxSampleSize = 1;
        // Until the view has been laid out, its size is 0 and the sample size stays 1, to avoid
        // dividing by zero.
        if (thumbImageView.getWidth() > 0 && thumbImageView.getHeight() > 0) {
            int widthSampleSize = width / thumbImageView.getWidth();
            int heightSampleSize = height / thumbImageView.getHeight();
            maxSampleSize = Math.max(1, Math.min(widthSampleSize, heightSampleSize));
        }
        return maxSampleSize;
    }

    private String getThumbPath(String path) {
        // Reset first, so a file path never keeps the provider id of the path shown before.
        mediaProviderId = -1; // only this path's provider id, not the one of the item the view showed before
        if (path.startsWith("file://") && path.length() > "file://".length()) {
            return path.substring("file://".length());
        } else if (path.startsWith("provider://") && path.length() > "provider://".length()) {
            mediaProviderId = Long.parseLong(path.substring("provider://".length()));
            return path;
        } else if (path.startsWith("/")) {
            return path;
        } else {
            return "";
        }
    }

    @Override
    public void setOnClickListener(com.gallavio.client.ui.view.OnClickListener listener) {
        onClickListener = listener;
        // The wrapper reads the onClickListener field at click time, so replacing the field later
        // takes effect without re-registering. The View calls are posted to the UI thread.
        runOnUiThread(() -> {
            setClickable(true);
            MediaBaseThumbnailView.this.setOnClickListener((View view) -> {
                setHighlighted(true);
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            });
        });
    }

    @Override
    public void setOnLongClickListener(com.gallavio.client.ui.view.OnLongClickListener listener) {
        onLongClickListener = listener;
        runOnUiThread(() -> {
            setLongClickable(true);
            // The long click is reported as consumed only when a listener is set; otherwise the
            // event continues to normal handling.
            MediaBaseThumbnailView.this.setOnLongClickListener((View view) -> {
                setHighlighted(true);
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick();
                    return true;
                }
                return false;
            });
        });
    }

    @Override
    @Deprecated
    public Tuple getItem() {
        // Only tuple-backed metadata exposes a Tuple. For any other MetadataItem this returns
        // null, and every mark method then treats the view as having no item.
        if (metadataItem instanceof TupleMetadataItem) {
            return ((TupleMetadataItem) metadataItem).getTuple();
        } else {
            return null;
        }
    }

    @Override
    @Deprecated
    public Long getItemId() {
        if (metadataItem instanceof TupleMetadataItem) {
            return (Long) ((TupleMetadataItem) metadataItem).getTuple().getKey();
        } else {
            return null;
        }
    }

    @Override
    public void reset() {
        // The drawable is cleared directly, without going through freeBitmap, and the flag
        // showingRecycableImage is left as it is. thumbPath, refreshablePlugin and the boundary
        // are also kept.
        if(thumbImageView != null) {
            thumbImageView.setImageDrawable(null);
        }
        setItemSelected(false);
        statesLayerManager.resetMarks();
        mediaProviderId = -1;
        metadataItem = null;
    }

    public void showRealImage(ThumbnailView.BindToken bindToken) {
        if (thumbImageView == null) {
            return;
        }
        if (StringUtil.isNotNullNorEmpty(thumbPath)) {
            // Provider images come from the subclass and are always marked recyclable. File images
            // are decoded here, with possible cropping.
            if (mediaProviderId != -1) {
                Bitmap thumb = getThumbnailFromProvider(mediaProviderId);
                setThumbImageDrawable(new BitmapDrawable(getContext().getResources(), thumb), true, bindToken);
            } else {
                setBitmapDrawable(bindToken);
            }
        }
    }

    private void showPlaceHolder(ThumbnailView.BindToken bindToken) {
        if (thumbImageView == null) {
            return;
        }
        setThumbImageResource(getPlaceHolderResourceId(), bindToken);
    }

    private void setBitmapDrawable(ThumbnailView.BindToken bindToken) {
        try {
            setThumbImageDrawable(new BitmapDrawable(getContext().getResources(), computeBitmap()), thumbPath.startsWith("file://")||thumbPath.startsWith("/"), bindToken);
        } catch (OutOfMemoryError e) {
            Log.error(TAG_LOG, "OutOfMemoryError, trying to avoid it", e);

            // If memory runs out, a second attempt loads a small scaled copy through
            // AndroidMediaUtils. If that also returns null, the view keeps whatever it showed
            // before.
            AndroidMediaUtils mediaUtils = (AndroidMediaUtils) PlatformFactory.createMediaUtils();
            boolean isFile = thumbPath.startsWith("file://")||thumbPath.startsWith("/");
            Bitmap scaledBitmap = mediaUtils.getScaledImageBitmap(mediaUtils.pxToDip(THUMBNAIL_SIZE),
                    mediaUtils.pxToDip(THUMBNAIL_SIZE), thumbPath);

            if (scaledBitmap != null) {
                setThumbnailBitmap(scaledBitmap, isFile, bindToken);
            }
        }
    }

    private Bitmap computeBitmap() {
        // The first pass reads only the image size, which is used to pick the sample size for the
        // decode.
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbPath, boundsOptions);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getMaxPossibleSampleSize(boundsOptions.outWidth, boundsOptions.outHeight);
        // Without a boundary, the whole file is loaded through
        // AndroidMediaUtils.loadToCroppedAspectRatio with a 2.0 ratio argument, and the sampled
        // options are not passed on.
        if (!isRecenteringNeeded()) {
            return AndroidMediaUtils.loadToCroppedAspectRatio(thumbPath, 2.0f);
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbPath, bitmapOptions);
        // Percent boundaries are converted to pixel edges of the full image. Example: 4000 wide
        // with x from 25 to 75 gives left 1000 and right 3000.
        int left = (int) (bitmapOptions.outWidth * (boundaryTopLeft.getX()/ 100));
        int top = (int) (bitmapOptions.outHeight * (boundaryTopLeft.getY()/ 100));
        int right = (int) (bitmapOptions.outWidth * (boundaryBottomRight.getX()/ 100));
        int bottom = (int) (bitmapOptions.outHeight * (boundaryBottomRight.getY()/ 100));
        try {
            // The decoder is recycled in the finally block, whether decodeRegion succeeds or
            // throws.
            BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(thumbPath, false);
            try {
                return bitmapRegionDecoder.decodeRegion(new Rect(left, top, right, bottom), options);
            } finally {
                bitmapRegionDecoder.recycle();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Something went wrong in bitmap decoding. Using the original bitmap.");
            return BitmapFactory.decodeFile(thumbPath, options);
        }
    }

    private boolean isRecenteringNeeded() {
        // Exact comparison with the defaults. setCenterBoundary with a full-image boundary adds no
        // margin, so the default state is kept.
        return boundaryTopLeft.getX() != 0 || boundaryTopLeft.getY() != 0 || boundaryBottomRight.getX() != 100 || boundaryBottomRight.getY() != 100;
    }

    @Override
    public void setThumbnailBitmap(Bitmap bitmap, boolean recycable, ThumbnailView.BindToken bindToken) {
        // The token is checked when the Runnable runs, not when it is posted, so an image decoded
        // for an item the view no longer shows is discarded. A null token skips the check.
        runOnUiThread(() -> {
            if(bindToken != null && !bindToken.isValid()){
                return;
            }
            // Locking on the image view serializes this with the other setters. freeBitmap must
            // run before the new image is set, because it inspects the current drawable.
            synchronized (thumbImageView) {
                freeBitmap();
                thumbImageView.setImageBitmap(bitmap);
                showingRecycableImage = recycable;
            }
        });
    }

    protected void setThumbImageDrawable(final Drawable drawable, final boolean recycable, final ThumbnailView.BindToken token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(token != null && !token.isValid()){
                    return;
                }
                synchronized (thumbImageView) {
                    freeBitmap();
                    // Drawables are always center-cropped. setThumbnailBitmap and
                    // setThumbImageResource leave the scale type as it is.
                    thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumbImageView.setImageDrawable(drawable);
                    showingRecycableImage = recycable;
                }
            }
        });
    }

    protected void setThumbImageResource(final int resId, final ThumbnailView.BindToken token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(token != null && !token.isValid()){
                    return;
                }
                synchronized (thumbImageView) {
                    freeBitmap();
                    thumbImageView.setImageResource(resId);
                    // A resource image is never recycled, so the flag is cleared here.
                    showingRecycableImage = false;
                }
            }
        });
    }

    protected abstract Bitmap getThumbnailFromProvider(long mediaStoreID);

    protected void runOnUiThread(Runnable runnable) {
        // getActivity() must be non-null, because every UI update here goes through it.
        getActivity().runOnUiThread(runnable);
    }

    protected void freeBitmap() {
        Drawable drawable = thumbImageView.getDrawable();
        // The bitmap is recycled only if this view marked it recyclable and AndroidMediaUtils
        // agrees; shared or resource bitmaps are left alone.
        if(showingRecycableImage && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(AndroidMediaUtils.isRecyclable(bitmapDrawable)) {
                bitmapDrawable.getBitmap().recycle();
            }
            thumbImageView.setImageDrawable(null);
        }
    }

    protected void updateMarks() {
        // The marks are cleared on the calling thread, and the layer is rebuilt on the UI thread.
        statesLayerManager.resetMarks();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!marksEnabled) {
                    statesLayerManager.setOverQuota(false);
                    statesLayerManager.setToUpload(false);
                    statesLayerManager.setVisibility(View.GONE);
                    statesLayerManager.setIsFacebook(false);
                    statesLayerManager.setIsDropbox(false);
                    statesLayerManager.setIsInstagram(false);
                } else {
                    // Priority order: over quota, then over max size, then scheduled upload, then
                    // origin marks. The first check that returns true wins, and the later checks
                    // are not run.
                    if(updateAccessDeniedMark()) {
                        statesLayerManager.setOverQuota(true);
                        statesLayerManager.setToUpload(false);
                    } else if (updateMaxSizeMark()) {
                        statesLayerManager.setItemOverMaxSize(true);
                        statesLayerManager.setToUpload(false);
                    } else if(updateUploadMark()) {
                        statesLayerManager.setIsFacebook(false);
                        statesLayerManager.setIsDropbox(false);
                        statesLayerManager.setIsInstagram(false);
                    } else if(updateOriginState()) {
                        if(isOriginFacebook()) {
                            statesLayerManager.setIsFacebook(true);
                        }
                        if(isOriginDropbox()) {
                            statesLayerManager.setIsDropbox(true);
                        }
                        if(isOriginInstagram()) {
                            statesLayerManager.setIsInstagram(true);
                        }
                    } else {
                        statesLayerManager.setIsFacebook(false);
                        statesLayerManager.setIsDropbox(false);
                        statesLayerManager.setIsInstagram(false);
                    }
                }
                // The download mark is refreshed after every branch, including when marks are
                // disabled.
                updateDownloadMark();
            }
        });
    }

    protected void updateDownloadMark() {

        // Disabled marks clear the download state even though the item may still be pending.
        if (!marksEnabled) {
            statesLayerManager.setToDownload(false);
            statesLayerManager.enableDownloadAnimation(false);
            return;
        }

        boolean isScheduledForDownload = false;
        boolean hasOngoingDownloadForItem = false;
        Tuple item = getItem();
        // With no tuple item or no plugin, setToDownload is not called, so the previous download
        // flag stays as it was.
        if (item != null && refreshablePlugin != null) {
            isScheduledForDownload =
                Controller.getInstance().getPendingDownloadRepository()
                    .contains((Long) item.getKey(), refreshablePlugin.getId());

            statesLayerManager.setToDownload(isScheduledForDownload);
        }

        if (isScheduledForDownload) {
            // Only the monitor's single latest event is checked, so the animation shows only for
            // the item whose transfer last reported START or PROGRESS.
            TransferEvent lastDownloadEvent = DownloadMonitor.getInstance().getLastDownloadEvent();
            if (isOngoing(lastDownloadEvent)) {
                // Check if it is this activity item that is ongoing or not.
                hasOngoingDownloadForItem = isThisItem(
                    ((ItemInfo) lastDownloadEvent.getItemInfo()).itemId,
                    ((ItemInfo) lastDownloadEvent.getItemInfo()).refreshablePlugin);
            }
        }

        statesLayerManager.enableDownloadAnimation(hasOngoingDownloadForItem);
    }

    protected boolean updateAccessDeniedMark() {
        boolean isOverQuota = false;
        Tuple item = getItem();
        if (item != null && refreshablePlugin != null) {
            // Looks up the pending upload for this item and plugin; the mark is set only when the
            // server reported being full.
            PendingUpload upload =
                Controller.getInstance().getPendingUploadRepository()
                    .get((Long) item.getKey(), refreshablePlugin.getId());

            if (upload != null && upload.isServerFull()) {
                isOverQuota = true;
            }
        }

        return isOverQuota;
    }

    protected boolean updateMaxSizeMark() {
        Tuple item = getItem();
        if (item == null) {
            return false;
        } else {
            // A missing item never counts as oversize.
            return MediaMetadataUtils.isItemOversize(item);
        }
    }

    protected boolean updateUploadMark() {
        Tuple item = getItem();
        if(item == null) {
            return false;
        }

        boolean isScheduledForUpload = false;
        // When device marks are off or there is no plugin, the item counts as not scheduled and
        // the upload animation is turned off.
        if (deviceMarkEnabled && refreshablePlugin != null) {
            isScheduledForUpload =
                Controller.getInstance().getPendingUploadRepository()
                    .contains((Long) item.getKey(), refreshablePlugin.getId());
            }

        if (!isScheduledForUpload) {
            statesLayerManager.enableUploadAnimation(false);
        } else {
            TransferEvent lastUploadEvent =
                UploadsMonitor.Factory.getInstance().getLastUploadEvent();
            // When the item is scheduled but another item is transferring, the animation flag is
            // left unchanged here. UploadMessageListener switches it on start and off at the end.
            if (isOngoing(lastUploadEvent)) {
                // Check if it is this activity item that is ongoing or not.
                if (isThisItem(((ItemInfo) lastUploadEvent.getItemInfo()).itemId,
                        ((ItemInfo) lastUploadEvent.getItemInfo()).refreshablePlugin)) {
                    statesLayerManager.enableUploadAnimation(true);
                }
            }
        }

        statesLayerManager.setToUpload(isScheduledForUpload);

        // The return value tells updateMarks whether the upload mark took precedence over the
        // origin marks.
        return isScheduledForUpload;
    }

    private boolean isOngoing(TransferEvent event) {
        // A null event, and any type other than START or PROGRESS, counts as not ongoing.
        return event != null
                && (TransferEvent.Type.START.equals(event.getEventType())
                        || TransferEvent.Type.PROGRESS.equals(event.getEventType()));
    }

    protected boolean updateOriginState() {
        Tuple item = getItem();
        if(item == null) {
            return false;
        }
        // The origin marks apply only when isOneMediaHubItem is false for the item.
        return !MediaMetadataUtils.isOneMediaHubItem(item);
    }

    protected boolean isOriginFacebook() {
        Tuple item = getItem();
        if(item == null) {
            return false;
        }
        return MediaMetadataUtils.isFacebookItem(item);
    }

    protected boolean isOriginDropbox() {
        Tuple item = getItem();
        if(item == null) {
            return false;
        }
        return MediaMetadataUtils.isDropboxItem(item);
    }

    protected boolean isOriginInstagram() {
        Tuple item = getItem();
        if (item == null) {
            return false;
        }
        return MediaMetadataUtils.isInstagramItem(item);
    }

    @Override
    public void setMarksEnabled(boolean marksEnabled) {
        this.marksEnabled = marksEnabled;
    }


    /**
     * Created on first use and cached, so registerListeners and any unregistering code see the
     * same instance until resetMessageListeners runs.
     */
    protected BusMessageHandler getUploadMessageListener() {
        if(uploadMessageListener == null){
            uploadMessageListener = new UploadMessageListener();
        }
        return uploadMessageListener;
    }

    protected BusMessageHandler getDownloadMessageListener() {
        if (downloadMessageListener == null) {
            downloadMessageListener = new DownloadMessageListener();
        }
        return downloadMessageListener;
    }

    public void setImageBackgroundColor(int colorResId){
        // Takes a color resource id, not a color value, and resolves it without a theme.
        thumbImageView.setBackgroundColor(ResourcesCompat.getColor(getResources(), colorResId, null));
    }

    @Override
    public void setCenterBoundary(@NonNull Point boundaryTopLeft, @NonNull Point boundaryBottomRight) {
        // Widens the boundary equally on opposite sides, by the smaller free margin or 0.6 of its
        // own size, whichever is less, so it stays within 0 to 100. Example: (40,30)-(60,50) has
        // width 20 and height 20; horizontally min(40,40,12)=12 and vertically min(30,50,12)=12,
        // giving (28,18)-(72,62). A boundary that already touches an edge on both sides gains
        // nothing.
        double leftSpace = boundaryTopLeft.getX();
        double rightSpace = 100 - boundaryBottomRight.getX();
        double topSpace = boundaryTopLeft.getY();
        double bottomSpace = 100 - boundaryBottomRight.getY();
        double externalWidth = (boundaryBottomRight.getX() - boundaryTopLeft.getX());
        double externalHeight = (boundaryBottomRight.getY() - boundaryTopLeft.getY());
        double maxTopZoom = Math.min(Math.min(leftSpace, rightSpace), externalWidth * BOUNDARY_ZOOM_FACTOR);
        double maxBottomZoom = Math.min(Math.min(topSpace, bottomSpace), externalHeight * BOUNDARY_ZOOM_FACTOR);
        this.boundaryTopLeft = new Point(boundaryTopLeft.getX() - maxTopZoom, boundaryTopLeft.getY() - maxBottomZoom);
        this.boundaryBottomRight = new Point(boundaryBottomRight.getX() + maxTopZoom, boundaryBottomRight.getY() + maxBottomZoom);
    }

    @Override
    public int getThumbWidth() {
        return thumbImageView.getWidth();
    }

    @Override
    public int getThumbHeight() {
        return thumbImageView.getHeight();
    }

    /**
     * Returns null; no task is created by this class.
     */
    public MediaThumbnailView.BindDrawableTask bindDrawableAsync(BaseASyncCursorRVAdapter.MediaThumbnailViewHolder mediaThumbnailViewHolder) {
        //default implementation does nothing
        return null;
    }

    private class UploadMessageListener implements BusMessageHandler {

        @Override
        public void receiveMessage(BusMessage message) {
            UploadTaskMessage uploadTaskMessage = (UploadTaskMessage)message;
            // Only messages for the bound item and the same sync source instance change the
            // animation. Messages that are neither start nor end leave it as it is.
            if(isThisItem(uploadTaskMessage.getItemId(),
                          uploadTaskMessage.getSyncSource())) {
                if(uploadTaskMessage.isStartMessage()) {
                    statesLayerManager.enableUploadAnimation(true);
                } else if (uploadTaskMessage.isCancelled() || uploadTaskMessage.isCompletedMessage() || uploadTaskMessage.isFailed()) {
                    statesLayerManager.enableUploadAnimation(false);
                }
            }
        }

        @Override
        public boolean runOnSeparateThread() {
            // Handlers run off the bus thread, so the state layer is updated from that thread.
            return true;
        }
    }

    private class DownloadMessageListener implements BusMessageHandler {

        @Override
        public void receiveMessage(BusMessage message) {
            // Every download message re-evaluates the mark from the repository and the monitor,
            // whatever item the message is about.
            updateDownloadMark();
        }

        @Override
        public boolean runOnSeparateThread() {
            return true;
        }
    }

    public class ThumbnailTouchListener implements OnTouchListener {


        private Handler handler;
        private boolean pressed = false;
        /**
         * Set once the long-click listener has fired, so the following ACTION_UP does not also
         * fire a click.
         */
        private boolean longClickPerformed = false;

        private CheckClickRunnable checkClick = new CheckClickRunnable();
        private CheckLongClickRunnable checkLongClick = new CheckLongClickRunnable();


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {

            case MotionEvent.ACTION_DOWN:
                // DOWN schedules two delayed checks: highlighting after the tap timeout and a long
                // click after the long-press timeout. Both check pressed when they run, so a
                // release or cancel that clears pressed disables them.
                setPressed(true);
                longClickPerformed = false;

                if (onLongClickListener != null) {
                    // Earlier pending callbacks are removed first, so repeated presses do not
                    // stack several checks.
                    getHandler().removeCallbacks(checkLongClick);
                    getHandler().postDelayed(checkLongClick, ViewConfiguration.getLongPressTimeout());
                }

                if(onClickListener != null){

                    getHandler().removeCallbacks(checkClick);
                    getHandler().postDelayed(checkClick, ViewConfiguration.getTapTimeout());
                }
                // Consuming DOWN is what makes the view receive the rest of the gesture.
                return true;

            // After a long click, or with no click listener, UP only clears the highlight and the pressed state.
            // Otherwise the click is posted so it runs after the current touch dispatch. If
            // posting fails, it runs inline.
            case MotionEvent.ACTION_UP:
                // An UP with no preceding DOWN on this listener has pressed false and is ignored.
                if (isPressed()) {
                    setHighlighted(true);

                    if (longClickPerformed || onClickListener == null) {
                        setPressed(false);
                        setHighlighted(false);
                    } else {
                        // If perform click fails, perform click directly.
                        if (!getHandler().post(new PerformClickRunnable())) {
                            performClick();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                // Clearing pressed makes any pending long-click or highlight check do nothing when
                // it runs.
                setPressed(false);
                setHighlighted(false);

                return true;
            default:
                // Other actions, including MOVE, are not consumed and do not cancel the press.
                return false;
            }
        }

        private Handler getHandler() {
            if (handler == null) {
                // Created lazily with the no-argument constructor, so it binds to the Looper of
                // the thread that first handles a touch.
                handler = new Handler();
            }
            return handler;
        }

        private class CheckLongClickRunnable implements Runnable {
            @Override
            public void run() {
                // Fires only if the finger is still down when the long-press timeout elapses.
                if (pressed) {
                    performLongClick();
                }
            }
        }

        private void performLongClick() {
            onLongClickListener.onLongClick();
            // Recording this lets the next UP skip the click and only clear the highlight.
            longClickPerformed = true;
        }


        private class CheckClickRunnable implements Runnable {
            @Override
            public void run() {
                // A press held past the tap timeout gets visual feedback before release.
                if (pressed) {
                    setHighlighted(true);
                }
            }
        }

        private class PerformClickRunnable implements Runnable {
            @Override
            public void run() {
                performClick();
            }
        }

        private void performClick() {
            // Re-checks the listener, because it may have been removed after the touch began. The
            // pressed and highlighted states are always cleared afterwards.
            if(onClickListener != null){
                onClickListener.onClick();
            }
            setPressed(false);
            setHighlighted(false);
        }

        private void setPressed(boolean b) {
            pressed = b;
        }

        private boolean isPressed() {
            return pressed;
        }
    }

    protected class DisabledTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes every event, so no touch on the view reaches click or long-click handling.
            return true;
        }

    }
}
