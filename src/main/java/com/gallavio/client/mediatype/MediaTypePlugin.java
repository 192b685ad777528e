package com.gallavio.client.mediatype;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Folders;
import com.gallavio.client.source.TupleFiller;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.client.ui.view.ThumbnailViewFactory;
import com.gallavio.util.MediaUtils;

import java.io.File;

/**
 * What the app does per media type ("picture", "video", "audio", "file"): where its items are
 * saved on the device and how they are found in the media provider.
 */
public abstract class MediaTypePlugin {

    private final String mediaType;

    protected MediaTypePlugin(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The media type, as the media_type column of the items tables holds it.
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * The tag of localized texts about this media type.
     */
    public String getTag() {
        return mediaType;
    }

    /**
     * The device directory items of this type are downloaded to.
     */
    public abstract File getLocalDefaultDirectory();

    /**
     * @return the media provider lookup of this type, or null when the type has none
     */
    public MediaTypeContentResolver createMediaTypeContentResolver(Controller controller, Object context) {
        return null;
    }

    /**
     * The filler of the rows of this type's items received from the server: the common columns.
     */
    public TupleFiller createTupleFiller(Folders folders, MediaUtils mediaUtils) {
        return new BaseTupleFiller(folders, mediaUtils);
    }

    /**
     * @return the factory of this type's thumbnail views shown in the screen
     */
    public ThumbnailViewFactory createThumbnailViewFactory(Screen screen) {
        return new ThumbnailViewFactory() {
            @Override
            public ThumbnailView createGridThumbnailView() {
                return createGridThumbnailViewFromScreen(screen);
            }

            @Override
            public ThumbnailView createMosaicThumbnailView() {
                return createMosaicThumbnailViewFromScreen(screen);
            }

            @Override
            public ThumbnailView createOperationsThumbnailView() {
                return createOperationsThumbnailViewFromScreen(screen);
            }

            @Override
            public ThumbnailView createCoverThumbnailView() {
                return createCoverThumbnailViewFromScreen(screen);
            }
        };
    }

    /**
     * @return the thumbnail view for grid layouts, or null when the type has none
     */
    public ThumbnailView createGridThumbnailViewFromScreen(Screen screen) {
        return null;
    }

    /**
     * @return the thumbnail view for mosaic layouts, or null when the type has none
     */
    public ThumbnailView createMosaicThumbnailViewFromScreen(Screen screen) {
        return null;
    }

    /**
     * @return the thumbnail view of an item being transferred, or null when the type has none
     */
    public ThumbnailView createOperationsThumbnailViewFromScreen(Screen screen) {
        return null;
    }

    /**
     * @return the thumbnail view of a label cover, or null when the type has none
     */
    public ThumbnailView createCoverThumbnailViewFromScreen(Screen screen) {
        return null;
    }
}
