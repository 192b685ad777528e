package com.gallavio.android.mediatype.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.android.activities.CollectionVideoItemPreviewFragment;
import com.gallavio.android.activities.VideoSourceHolderFragment;
import com.gallavio.android.mediatype.picture.VideoMosaicThumbnailView;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypeContentResolver;
import com.gallavio.client.mediatype.video.VideoMediaTypePlugin;
import com.gallavio.client.source.EmptyCallback;
import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.client.source.ThumbnailsFactory;
import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.util.AndroidMediaUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MediaUtils;

import java.io.File;
import java.util.TimeZone;

/**
 * A plugin to manage video items (Android platform).
 */
public class AndroidVideoMediaTypePlugin extends VideoMediaTypePlugin {

    private static final String TAG_LOG = "AndroidVideoMediaTypePlugin";  

    /**
     * The default local directory used to store videos
     */
    @Override
    public File getLocalDefaultDirectory() {
        // Videos are stored by default in the shared public Movies directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Create a item preview fragment for a video item
     * @param item a video item
     * @return a Video item preview fragment
     */
    @Override
    public Object createItemPreviewFragment(Tuple item) {
        return new VideoSourceHolderFragment();
    }

    /**
     * Create a item preview fragment for a video collection
     * @return a Video collection preview fragment
     */
    @Override
    public Object createCollectionItemPreviewFragment() {
        return new CollectionVideoItemPreviewFragment();
    }

    /**
     * Create a new video mosaic thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createMosaicThumbnailViewFromScreen(Screen screen) {
        // The screen must be an Activity, or this cast throws ClassCastException. The other view
        // factories below rely on the same rule.
        return new VideoMosaicThumbnailView((Activity) screen);
    }

    /**
     * Create a new video grid thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createGridThumbnailViewFromScreen(Screen screen) {
        return new VideoThumbnailView((Activity) screen);
    }

    /**
     * Create a new video list thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createListThumbnailViewFromScreen(Screen screen) {
        return new VideoThumbnailView((Activity) screen);
    }

    /**
     * Create a new thumbnail view used for operations in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createOperationsThumbnailViewFromScreen(Screen screen) {
        return new VideoOperationThumbnailView((Activity) screen);
    }

    /**
     * Create a new label thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createLabelThumbnailViewFromScreen(Screen screen) {
        // Label views are built with marks disabled, unlike the grid and list views.
        return new VideoThumbnailView((Activity) screen).withMarksDisabled();
    }

    /**
     * Create a new cover label thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createCoverThumbnailViewFromScreen(Screen screen) {
        // The cover view for a label also has marks disabled.
        return new VideoLabelCoverThumbnailView((Activity) screen).withMarksDisabled();
    }

    /**
     * Create a new family thumbnail view in a specific screen
     * @param screen the screen where the thumbnail is displayed
     */
    @Override
    public ThumbnailView createFamilyThumbnailViewFromScreen(Screen screen) {
        return new VideoThumbnailView((Activity) screen);
    }


    @Override
    public Object getMediaProviderUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public Object getThumbnailsProviderUri() {
        return MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    /**
     * fitSource and context are not used for videos. Only path, size and info are passed on.
     */
    @Override
    public boolean createThumbnail(MediaUtils mediaUtils, String itemPath,
            int width, int height, boolean fitSource, ThumbnailCreationInfo info, Context context) {

        return mediaUtils.createVideoThumbnail(itemPath, width, height, info);

    }

    @Override
    public LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(final Tuple item, final File file,
                                                                                  boolean generateFileUid, boolean enableRichMetadata,
                                                                                  final ThumbnailsFactory factory) {
        // The creation date is written only when a file UID is requested.
        if (generateFileUid) {
            final long fileLastModified = file.lastModified();
            // Shifts the UTC modification time to local wall-clock time. The offset is taken at
            // that instant, so DST applies. For example, 0 ms in a UTC+1 zone becomes 3600000.
            long creationDate = fileLastModified + TimeZone.getDefault().getOffset(fileLastModified);
            item.setField(item.getColIndexOrThrow("creation_date"), creationDate);
        }

        // -1 means the file has no row in the video media provider. The duration field is then
        // left as it is.
        long idMediaProvider = getItemIdForMediaProvider(item);
        if (idMediaProvider != -1) {
            // Video item found on mediaProvider.
            long duration = PlatformFactory.createMediaUtils().getVideoDuration(idMediaProvider);
            item.setField(item.getColIndexOrThrow("duration"), duration);
        }

        //  No need to commit the item so we return an empty callback
        return new EmptyCallback();
    }

    /**
     * Fill the item with the information obtained reading the file with the passed uri.
     * @param item the item to be filled
     * @param uri the uri from which to get the needed info
     * @param generateFileUid if true the creation date of the item is filled
     * @param enableRichMetadata not used for videos
     * @param factory not used for videos
     * @param context the context under which the filling is performed.
     * @return a callback that must be notified when the item is committed
     */
    @Override
    public LocalItemMetadataFiller.MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri,
            boolean generateFileUid, boolean enableRichMetadata, ThumbnailsFactory factory, Context context) {

        if (generateFileUid) {
            ContentResolverHelper contentResolverHelper =
                ContentResolverHelper.Companion.getDefaultImplementation(context);
            long creationDate = contentResolverHelper.getCreationDate(uri);
            // Applies the same UTC to local-time shift as the file variant, using the offset at
            // that date.
            creationDate = creationDate + TimeZone.getDefault().getOffset(creationDate);
            item.setField(item.getColIndexOrThrow("creation_date"), creationDate);
        }

        // The video duration is read from the media provider through the item uri
        long duration = PlatformFactory.createMediaUtils().getVideoDuration(uri);
        item.setField(item.getColIndexOrThrow("duration"), duration);

        // No need to commit the item so we return an empty callback
        return new EmptyCallback();

    }

    /**
     * Looks up the media provider row id by plain file path, and returns -1 when there is none.
     * item_path must be non-null, or startsWith throws.
     */
    private long getItemIdForMediaProvider(Tuple item) {

        int colIndex = item.getColIndexOrThrow("item_path");
        String path = item.getStringField(colIndex);

        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }

        // getMediaProviderUri returns the video Uri here, so this cast holds.
        Uri _uri = (Uri) getMediaProviderUri();

        // On this platform the factory must return AndroidMediaUtils, or the cast throws.
        AndroidMediaUtils mediaUtil = (AndroidMediaUtils) PlatformFactory.createMediaUtils();
        return mediaUtil.getMediaItemIdFromProvider(_uri, path);
    }

    @Override
    public MediaTypeContentResolver createMediaTypeContentResolver(Controller controller, Object context) {
        // The context object must be an Android Context.
        return new VideoMediaTypeContentResolver(controller, (Context)context);
    }

    @Override
    public int getChromeCastMediaType() {
        return 1;
    }

    @Override
    public String getThumbnailsProviderDataColumn() {
        // This column holds the thumbnail file path in the video thumbnails table from
        // getThumbnailsProviderUri.
        return MediaStore.Video.Thumbnails.DATA;
    }

    @Override
    public String getThumbnailsProviderItemIdColumn() {
        // This column links a thumbnail row to the video row id used by getItemIdForMediaProvider.
        return MediaStore.Video.Thumbnails.VIDEO_ID;
    }
}
