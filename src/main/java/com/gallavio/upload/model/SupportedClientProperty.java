package com.gallavio.upload.model;

/**
 * The client properties the app writes into an item's "clientproperties" (server) and
 * "client_properties" (local table) as {"name": ..., "value": ...} pairs.
 */
public enum SupportedClientProperty {
    /** The item is a movie made by the app (its value is "true"). */
    IS_MOVIE("ismovie"),
    /** The montage curation info of the item (Base64). */
    CURATION_INFO("curationinfo");

    private final String propertyName;

    SupportedClientProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
