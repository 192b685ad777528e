package com.gallavio.client.source;

/**
 * Makes the thumbnails of the items a source reads from the device; handed to the media type
 * plugins while they fill an item's metadata.
 */
public interface ThumbnailsFactory {
}
