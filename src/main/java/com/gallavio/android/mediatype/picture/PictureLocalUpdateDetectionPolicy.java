package com.gallavio.android.mediatype.picture;

import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.storage.Tuple;

import java.io.File;

/**
 * A picture file's content changed when its size differs from the row's "size"; its metadata
 * (such as EXIF tags rewritten in place) when its modification date differs from the row's
 * "modification_date".
 */
public class PictureLocalUpdateDetectionPolicy implements LocalUpdateDetectionPolicy {

    @Override
    public boolean isFileContentUpdated(File file, Tuple item) {
        return file.length() != item.getLongField(item.getColIndexOrThrow("size"));
    }

    @Override
    public boolean isFileMetadataUpdated(File file, Tuple item) {
        return file.lastModified() != item.getLongField(item.getColIndexOrThrow("modification_date"));
    }
}
