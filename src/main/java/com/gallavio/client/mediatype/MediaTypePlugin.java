package com.gallavio.client.mediatype;

import com.gallavio.client.controller.Controller;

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
}
