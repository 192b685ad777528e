package com.gallavio.android.source.media;

import android.net.Uri;
import android.provider.MediaStore;

import com.gallavio.android.source.AndroidSourcePlugin;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.refreshable.RefreshablePluginConfig;
import com.gallavio.client.source.local.LocalTwinDetectionPolicy;
import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.ui.Widget;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Vector;

/**
 * A source of device media found through the media provider (gallery, music, files): its items
 * live in the tables of its {@link MediaMetadata}, its device items are read from the provider
 * collections of its media types.
 */
public abstract class MediaSourcePlugin extends AndroidSourcePlugin {

    private static final String TAG_LOG = MediaSourcePlugin.class.getSimpleName();

    private MediaMetadata mediaMetadata;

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

    @Override
    public Table getMetadataTable() {
        return getMediaMetadata().getMetadataTable();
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
     * The media provider collections of this source's media types: pictures, videos, audio, and
     * the external files for "file".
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
            } else if ("file".equals(mediaType)) {
                uris.add(MediaStore.Files.getContentUri("external"));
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
