package com.gallavio.client.source.local;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import java.io.File;

/**
 * The file's content changed when its size differs from the row's "size"; its metadata changed
 * when its name differs from the row's "name".
 */
public class DefaultLocalUpdateDetectionPolicy implements LocalUpdateDetectionPolicy {

    @Override
    public boolean isFileContentUpdated(File file, Tuple item) {
        Long size = MediaMetadataUtils.getItemSize(item);
        return size == null || size != file.length();
    }

    @Override
    public boolean isFileMetadataUpdated(File file, Tuple item) {
        return !file.getName().equals(MediaMetadataUtils.getItemStringValue("name", item));
    }
}
