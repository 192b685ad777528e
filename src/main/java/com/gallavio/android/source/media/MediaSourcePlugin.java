package com.gallavio.android.source.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.gallavio.android.source.AndroidSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.mediatype.picture.PictureMediaTypePlugin;
import com.gallavio.client.mediatype.video.VideoMediaTypePlugin;
import com.gallavio.client.refreshable.RefreshablePluginConfig;
import com.gallavio.client.source.EmptyCallback;
import com.gallavio.client.source.GenericMediaRemoteItemsRetriever;
import com.gallavio.client.source.MetadataBusProxy;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.client.source.local.LocalTwinDetectionPolicy;
import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MetadataItemInfoFactory;
import com.gallavio.client.source.order.CreationDateOrderedView;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.source.origin.OriginMetadataHandler;
import com.gallavio.client.source.scanner.MediaSourcePluginScanner;
import com.gallavio.client.source.scanner.NumberOfItemToImport;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.client.ui.Widget;
import com.gallavio.client.ui.view.LabelsView;
import com.gallavio.storage.Table;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncSource;
import com.gallavio.androidsync.R;
import com.gallavio.storage.Tuple;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A source of device media found through the media provider (gallery, music, files): its items
 * live in the tables of its {@link MediaMetadata}, its device items are read from the provider
 * collections of its media types.
 */
public abstract class MediaSourcePlugin extends AndroidSourcePlugin implements LocalItemMetadataFiller {

    private SapiRemoteItemsRetriever remoteItemsRetriever;

    private static final String TAG_LOG = MediaSourcePlugin.class.getSimpleName();

    private MediaMetadata mediaMetadata;
    private OriginMetadataHandler originMetadataHandler;
    private MediaScanner mediaScanner;
    private MediaSyncSource syncSource;

    protected MediaSourcePlugin(int id, String tag) {
        super(id, tag);
    }

    /**
     * The tables of this source, made on first use.
     */
    protected abstract MediaMetadata createMediaMetadata();

    public synchronized MediaMetadata getMediaMetadata() {
        if (mediaMetadata == null) {
            mediaMetadata = createMediaMetadata();
        }
        return mediaMetadata;
    }

    /**
     * The data the online origins of this source's items keep on them (see
     * {@link #getSupportedOrigins()}).
     */
    public synchronized OriginMetadataHandler getOriginMetadataHandler() {
        if (originMetadataHandler == null) {
            originMetadataHandler = new OriginMetadataHandler(this);
        }
        return originMetadataHandler;
    }

    /**
     * Binds the source, then has the origin rows follow the deletion of their items, and the views
     * hear of every change of its table and of its excluded items' table on the bus.
     */
    @Override
    public void init(Controller controller) {
        super.init(controller);
        getOriginMetadataHandler().registerDeletionProxies(getMetadataTable());
        getMetadataTable().registerObserver(new MetadataBusProxy(this, getMetadataTable()));
        if (supportsExcludedItems()) {
            getExcludedMetadataTable().registerObserver(new MetadataBusProxy(this, getExcludedMetadataTable()));
        }
    }

    /** The account's items of this source's media types, from the server's timeline. */
    @Override
    public synchronized SapiRemoteItemsRetriever getSapiRemoteItemsRetriever() {
        if (remoteItemsRetriever == null) {
            remoteItemsRetriever = new GenericMediaRemoteItemsRetriever(new SapiSyncHandler(controller.getConfiguration()),
                    "media/timeline", null, getSapiMediaTypes(), getSapiMediaTypes(), new Vector<String>(),
                    new java.util.ArrayList<String>()) {
                @Override
                public List<String> getFields() {
                    return java.util.Arrays.asList("name", "mediatype", "size", "creationdate", "modificationdate",
                            "etag", "url", "thumbnails");
                }
            };
        }
        return remoteItemsRetriever;
    }

    /**
     * One scanner a source, so its scans never overlap.
     */
    @Override
    public synchronized MediaSourcePluginScanner getMediaScanner() {
        if (mediaScanner == null) {
            mediaScanner = new MediaScanner(this, controller);
        }
        return mediaScanner;
    }

    @Override
    public Table getMetadataTable() {
        return getMediaMetadata().getMetadataTable();
    }

    /**
     * The source that sends this plugin's items to the server, made on first use: it takes the
     * file extensions of the plugin's media types (any file for "file").
     */
    @Override
    public synchronized SyncSource getSyncSource() {
        if (syncSource == null) {
            syncSource = new MediaSyncSource(new SourceConfig(getTag()), getMetadataTable(),
                    checkDirectory(new File(getAppContext().getCacheDir(), getTag())),
                    getSupportedExtensions(), customization != null ? customization.getLocalStorageLimit() : null);
        }
        return syncSource;
    }

    private String[] getSupportedExtensions() {
        List<String> extensions = new ArrayList<String>();
        for (String mediaType : getSapiMediaTypes()) {
            int array;
            if ("picture".equals(mediaType)) {
                array = R.array.extensions_image;
            } else if ("video".equals(mediaType)) {
                array = R.array.extensions_video;
            } else if ("audio".equals(mediaType)) {
                array = R.array.extensions_music;
            } else {
                return null;
            }
            extensions.addAll(Arrays.asList(getAppContext().getResources().getStringArray(array)));
        }
        return extensions.toArray(new String[0]);
    }

    @Override
    public Table getExcludedMetadataTable() {
        return getMediaMetadata().getExcludedMetadataTable();
    }

    /**
     * The config starts from this source's maximum item size; a stored size wins.
     */
    @Override
    protected RefreshablePluginConfig createConfig() {
        MediaSourcePluginConfig config = new MediaSourcePluginConfig(this, customization, configuration);
        config.setMaxItemSize(getMaxItemSize());
        return config;
    }

    /**
     * The largest item this source backs up, in bytes.
     */
    protected long getMaxItemSize() {
        return customization.getMaxAllowedFileSizeForItems();
    }

    /**
     * The media provider collections of this source's media types: pictures, videos and audio. The
     * "file" items are the ones picked (all the phone's files would take in its pictures and songs
     * again, each then uploaded twice).
     */
    public Vector<Uri> getProviderUris() {
        Vector<Uri> uris = new Vector<Uri>();
        for (String mediaType : getSapiMediaTypes()) {
            if ("picture".equals(mediaType)) {
                uris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else if ("video".equals(mediaType)) {
                uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            } else if ("audio".equals(mediaType)) {
                uris.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            }
        }
        return uris;
    }

    /**
     * @return null: the local operations use their default twin detection
     */
    public LocalTwinDetectionPolicy getSourceLocalTwinDetectionPolicy() {
        return null;
    }

    /**
     * @return null: the local operations use their default update detection
     */
    public LocalUpdateDetectionPolicy getSourceLocalUpdateDetectionPolicy() {
        return null;
    }

    /**
     * The device directory items of this source are saved to: the one of its first media type.
     */
    public String getDefaultStoreToDirectory() {
        return checkDirectory(MediaTypePluginManager.getMediaTypePlugin(getSapiMediaTypes().firstElement()).getLocalDefaultDirectory());
    }

    /**
     * Makes the directory when missing.
     *
     * @return its absolute path
     */
    protected String checkDirectory(File directory) {
        if (!directory.exists() && !directory.mkdirs()) {
            Log.error(TAG_LOG, "Cannot create directory " + directory);
        }
        return directory.getAbsolutePath();
    }

    /**
     * Fills a new row for the device file: name, media type, mime, size, dates, path and folder,
     * then what its media type plugin reads from the file (EXIF, duration...). With updateStatus
     * the row is marked for upload.
     *
     * @throws UnsupportedItemException when the file is of no media type of this source
     */
    @Override
    public MetadataCommittedCallback fillItemWithMetadata(Tuple item, File file, boolean fileAlreadyExisting, boolean updateStatus)
            throws UnsupportedItemException {
        String extension = StringUtil.getFileExtension(file.getName());
        String mime = extension != null
                ? PlatformFactory.createMimeTypeMap().getMimeTypeFromExtension(extension.toLowerCase())
                : null;
        String mediaType = getMediaTypeForMime(mime);
        if (mediaType == null) {
            throw new UnsupportedItemException();
        }
        fillCommonFields(item, file.getName(), mediaType, mime, file.length(), file.lastModified(), updateStatus);
        item.setField(item.getColIndexOrThrow("item_path"), "file://" + file.getPath());
        if (file.getParentFile() != null) {
            item.setField(item.getColIndexOrThrow("native_folder_name"), file.getParentFile().getName());
        }
        MediaTypePlugin mediaTypePlugin = MediaTypePluginManager.getMediaTypePlugin(mediaType);
        if (mediaTypePlugin instanceof PictureMediaTypePlugin) {
            return ((PictureMediaTypePlugin) mediaTypePlugin).fillItemWithMetadata(item, file, true, true, null);
        } else if (mediaTypePlugin instanceof VideoMediaTypePlugin) {
            return ((VideoMediaTypePlugin) mediaTypePlugin).fillItemWithMetadata(item, file, true, true, null);
        }
        return new EmptyCallback();
    }

    /**
     * As for a file, with what the content provider tells of the item at the uri.
     */
    @Override
    public MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri, boolean fileAlreadyExisting, boolean updateStatus)
            throws UnsupportedItemException {
        String name = uri.getLastPathSegment();
        long size = 0;
        Cursor cursor = getAppContext().getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    name = cursor.getString(nameIndex);
                }
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String mime = getAppContext().getContentResolver().getType(uri);
        String mediaType = getMediaTypeForMime(mime);
        if (mediaType == null) {
            throw new UnsupportedItemException();
        }
        fillCommonFields(item, name, mediaType, mime, size, System.currentTimeMillis(), updateStatus);
        item.setField(item.getColIndexOrThrow("item_uri"), uri.toString());
        MediaTypePlugin mediaTypePlugin = MediaTypePluginManager.getMediaTypePlugin(mediaType);
        if (mediaTypePlugin instanceof PictureMediaTypePlugin) {
            return ((PictureMediaTypePlugin) mediaTypePlugin).fillItemWithMetadata(item, uri, true, true, null, getAppContext());
        } else if (mediaTypePlugin instanceof VideoMediaTypePlugin) {
            return ((VideoMediaTypePlugin) mediaTypePlugin).fillItemWithMetadata(item, uri, true, true, null, getAppContext());
        }
        return new EmptyCallback();
    }

    /**
     * The media type of this source a mime type stands for: "picture", "video" or "audio" by the
     * mime's kind, else "file" for a source of files; null when the source takes none.
     */
    private String getMediaTypeForMime(String mime) {
        Vector<String> mediaTypes = getSapiMediaTypes();
        String mediaType = null;
        if (mime != null) {
            if (mime.startsWith("image/")) {
                mediaType = "picture";
            } else if (mime.startsWith("video/")) {
                mediaType = "video";
            } else if (mime.startsWith("audio/")) {
                mediaType = "audio";
            }
        }
        if (mediaType != null && mediaTypes.contains(mediaType)) {
            return mediaType;
        }
        return mediaTypes.contains("file") ? "file" : null;
    }

    private void fillCommonFields(Tuple item, String name, String mediaType, String mime, long size,
            long lastModified, boolean updateStatus) {
        item.setField(item.getColIndexOrThrow("name"), name);
        item.setField(item.getColIndexOrThrow("media_type"), mediaType);
        if (mime != null) {
            item.setField(item.getColIndexOrThrow("mime"), mime);
        }
        item.setField(item.getColIndexOrThrow("size"), size);
        item.setField(item.getColIndexOrThrow("creation_date"), lastModified);
        item.setField(item.getColIndexOrThrow("modification_date"), lastModified);
        if (updateStatus) {
            item.setField(item.getColIndexOrThrow("item_remote_dirty"), 0L);
            item.setField(item.getColIndexOrThrow("dirty"), 1L);
            item.setField(item.getColIndexOrThrow("dirty_content"), 1L);
        }
    }

    public boolean hasFace() {
        return false;
    }

    public boolean haveGeolocalization() {
        return false;
    }

    public boolean haveTags() {
        return false;
    }

    /**
     * The full view of this source's items.
     */
    public abstract Widget createSourceDetailedWidget();

    /**
     * The view to pick this source's device items to upload.
     */
    public abstract Widget createSourceSelectiveUploadWidget();

    /**
     * How many device items the first scan puts in the digital life: all of them.
     */
    public NumberOfItemToImport getNumberOfItemsToImportOnFirstScan() {
        return NumberOfItemToImport.createInstanceForAllItems();
    }

    /**
     * The view of this source's albums; null for a source without albums.
     */
    public LabelsView createSourceLabelsView() {
        return null;
    }

    /**
     * The layout the items are shown in until the user picks another.
     */
    public ThumbnailsGridView.LayoutType getLayoutTypeDefault() {
        return ThumbnailsGridView.LayoutType.List;
    }

    /**
     * The details shown for the item, by its media type.
     *
     * @param sortOrder the sort order of the view showing the item, or null
     */
    public List<MetadataItemInfoFactory.MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
        return MediaTypePluginManager.getMetadataItemInfoFactory(metadata).getMetadataInfo(metadata, sortOrder, localization);
    }

    /**
     * The details of this source's items come from {@link #getMetadataInfo}.
     */
    @Override
    public MetadataItemInfoFactory getMetadataItemInfoFactory(Tuple item) {
        return new MetadataItemInfoFactory() {
            @Override
            public List<MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
                return MediaSourcePlugin.this.getMetadataInfo(metadata, sortOrder, localization);
            }
        };
    }

    /**
     * Items by creation date, newest first.
     */
    @Override
    public MediaOrderedView createDetailedMediaOrderedView(Table table) {
        return CreationDateOrderedView.createDescending(table, this, controller);
    }

    public boolean isSourcePlayable() {
        return false;
    }

    public boolean supportsItemCast() {
        return false;
    }

    /**
     * The columns of the items cursor of the views, as the views name them.
     */
    public abstract String[] createDataProjection();

    /**
     * Each name of {@link #createDataProjection()} to its SQL over the metadata table.
     */
    public abstract Map<String, String> createDataProjectionMap();

    public boolean supportPreviewsWhenSharingItems() {
        return false;
    }

    public boolean getSupportsPostToFamilyHub() {
        return false;
    }

    public boolean getUseAsyncMetadataAdapter() {
        return false;
    }

    /**
     * The column the items are sorted by.
     */
    public abstract String computeSortOrder();

    /**
     * The media type of the items that can be an album cover.
     */
    public abstract String getLabelCoverMediaType();

    /**
     * The type of the albums of this source.
     */
    public abstract String getLabelType();
}
