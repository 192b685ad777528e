package com.gallavio.client.mediatype;

import com.gallavio.client.source.Folders;
import com.gallavio.client.source.TupleFiller;
import com.gallavio.client.source.metadata.MetadataItemInfoFactory;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailViewFactoryProvider;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MediaUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the media type plugins, by media type. AppInitializer registers one plugin a
 * type at start.
 */
public class MediaTypePluginManager {

    private static final Map<String, MediaTypePlugin> plugins = new ConcurrentHashMap<>();

    private static final MetadataItemInfoFactory METADATA_ITEM_INFO_FACTORY = new MetadataItemInfoFactory();

    /**
     * Registers the plugin for its media type; a former plugin of the type is replaced.
     */
    public static void registerPlugin(MediaTypePlugin plugin) {
        plugins.put(plugin.getMediaType(), plugin);
    }

    /**
     * @return the plugin of the media type, or null when none is registered
     */
    public static MediaTypePlugin getMediaTypePlugin(String mediaType) {
        return mediaType != null ? plugins.get(mediaType) : null;
    }

    /**
     * The download directory for the item, by its media_type column; null when no plugin is
     * registered for the type.
     */
    public static File getLocalDefaultDirectory(Tuple item) {
        String mediaType = item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("media_type"));
        MediaTypePlugin plugin = getMediaTypePlugin(mediaType);
        return plugin != null ? plugin.getLocalDefaultDirectory() : null;
    }

    /**
     * @return the provider of the thumbnail view factories of the registered types for the screen
     */
    public static ThumbnailViewFactoryProvider createThumbnailViewFactoryProvider(Screen screen) {
        return mediaType -> getMediaTypePlugin(mediaType).createThumbnailViewFactory(screen);
    }

    /**
     * The factory of the details of an item that came from no online origin; it reads the
     * item's media_type to add the details of its type.
     */
    public static MetadataItemInfoFactory getMetadataItemInfoFactory(Tuple item) {
        return METADATA_ITEM_INFO_FACTORY;
    }

    /**
     * The filler of the rows of items of the media type, by the type's plugin; the common
     * columns only when no plugin is registered for the type.
     */
    public static TupleFiller createTupleFiller(String mediaType, Folders folders, MediaUtils mediaUtils) {
        MediaTypePlugin plugin = getMediaTypePlugin(mediaType);
        return plugin != null ? plugin.createTupleFiller(folders, mediaUtils) : new BaseTupleFiller(folders, mediaUtils);
    }
}
