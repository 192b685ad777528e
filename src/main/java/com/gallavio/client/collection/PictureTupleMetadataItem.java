/*
 * Reads a picture's EXIF size and device model from its row through the inherited column readers,
 * turning a missing or non-positive size into null rather than "0".
 */
package com.gallavio.client.collection;

import com.gallavio.storage.Tuple;

/**
 * A picture row: EXIF width and height are shown only when positive.
 */
public class PictureTupleMetadataItem extends TupleMetadataItem implements PictureMetadataItem {

    public PictureTupleMetadataItem(Tuple tuple) {
        super(tuple);
    }

    @Override
    public String getExifWidth() {
        return positiveOrNull(getLong("exif_width"));
    }

    @Override
    public String getExifHeight() {
        return positiveOrNull(getLong("exif_height"));
    }

    @Override
    public String getExifDeviceModel() {
        return getString("exif_device_model");
    }

    /**
     * Example: 4032 gives "4032"; 0, which getLong answers for a missing column, gives null, as
     * does -1.
     */
    private static String positiveOrNull(long value) {
        return value > 0 ? String.valueOf(value) : null;
    }
}
