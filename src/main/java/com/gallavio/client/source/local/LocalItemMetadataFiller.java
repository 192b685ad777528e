package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.File;

/**
 * Utility to fill the metadata of an item.
 */
public interface LocalItemMetadataFiller {

    /**
     * Fill the metadata of an item.
     * @param item tuple that must be filled with the metadata
     * @param fileAlreadyExisting it is false if file does not exist yet
     */
    MetadataCommittedCallback fillItemWithMetadata(Tuple item, File file, boolean fileAlreadyExisting, boolean updateStatus)
            throws UnsupportedItemException;
    
    /**
     * Same as the File variant but for an item reached through a content Uri.
     */
    MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri, boolean fileAlreadyExisting, boolean updateStatus)
            throws UnsupportedItemException;

    /**
     * Thrown when the item cannot be described; callers then leave it out of the metadata table.
     */
    class UnsupportedItemException extends Exception {
    }

    /**
     * Callback called once the metadata is successfully committed in the metadata table.
     */
    interface MetadataCommittedCallback {
        void metadataCommitted(Tuple item, Table metadataTable, boolean fileAlreadyExisting, boolean updateStatus);
    }
}
