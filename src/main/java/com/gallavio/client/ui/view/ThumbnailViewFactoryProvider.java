package com.gallavio.client.ui.view;

/**
 * Gives the thumbnail view factory of a media type.
 */
public interface ThumbnailViewFactoryProvider {

    /**
     * @param mediaType the media type, as the media_type column holds it ("picture", "video" ...)
     */
    ThumbnailViewFactory getThumbnailViewFactoryForType(String mediaType);
}
