package com.gallavio.client.source.local;

import com.gallavio.storage.Tuple;

import java.io.File;

/**
 * Tells whether a device file changed since its item row was written.
 */
public interface LocalUpdateDetectionPolicy {

    /**
     * @return true when the file's content differs from the one the row describes
     */
    boolean isFileContentUpdated(File file, Tuple item);

    /**
     * @return true when only the file's metadata (name, dates...) differs from the row
     */
    boolean isFileMetadataUpdated(File file, Tuple item);
}
