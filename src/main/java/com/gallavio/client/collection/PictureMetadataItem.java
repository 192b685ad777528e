package com.gallavio.client.collection;

/**
 * A picture's metadata, with its EXIF size and camera model (null when not known).
 */
public interface PictureMetadataItem extends MetadataItem {

    String getExifWidth();

    String getExifHeight();

    String getExifDeviceModel();
}
