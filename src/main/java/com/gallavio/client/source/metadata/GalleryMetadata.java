package com.gallavio.client.source.metadata;

import com.gallavio.storage.Table;

/**
 * The tables of the gallery (pictures and videos). Besides the common columns: the thumbnail's
 * aspect ratio, the video duration and the picture's EXIF data.
 */
public class GalleryMetadata extends TableMediaMetadata {

    public GalleryMetadata() {
        super("gallery_metadata", "gallery_excluded_metadata",
                new String[] {
                        "thumbnail_aspect_ratio", "duration", "exif_width", "exif_height",
                        "exif_orientation", "exif_device_model", "exif_device_maker"
                },
                new int[] {
                        Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG,
                        Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING
                });
    }
}
