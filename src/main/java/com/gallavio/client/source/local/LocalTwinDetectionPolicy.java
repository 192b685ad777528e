package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.File;

/**
 * Policy to determine if a file has already an entry in the metadata of a media plugin.
 * <p>
 * All the implementations must provide additional confirmation that a file is actually a twin using
 * other information besides the file name.
 *
 * @see DefaultLocalTwinDetectionPolicy
 */
public interface LocalTwinDetectionPolicy {

    /**
     * Find the twin file of the file in input in the metadata table.
     * <br/>
     * Returns the Tuple of the twin if the twin is found,null otherwise.
     * @param file the file object
     * @param metadataTable the metadata table of the media plugin
     */
    Tuple findTwinForFile(File file, Table metadataTable);

    /**
     * Same lookup for an item reached through a content Uri. Returns the twin tuple, or null if
     * there is none.
     */
    Tuple findTwinForUri(Uri uri, Table metadataTable);
}
