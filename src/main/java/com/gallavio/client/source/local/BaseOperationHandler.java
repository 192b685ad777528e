package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

/**
 * An operation handler implements basic routines to handle a local modified
 * file in an specific way.
 *
 */
public class BaseOperationHandler {

    private static final String TAG_LOG = "BaseOperationHandler";
    /**
     * May be null. Twin lookups then always return null.
     */
    private LocalTwinDetectionPolicy localTwinDetectionPolicy;
    private MediaMetadata mediaMetadata;

    public BaseOperationHandler(MediaMetadata mediaMetadata,
                                LocalTwinDetectionPolicy localTwinDetectionPolicy) {
        this.mediaMetadata = mediaMetadata;
        this.localTwinDetectionPolicy = localTwinDetectionPolicy;
    }

    protected Table getMetadataTable() {
        return mediaMetadata.getMetadataTable();
    }

    protected Table getExcludedMetadataTable() {
        return mediaMetadata.getExcludedMetadataTable();
    }

    /**
     * Verifies whether the file media contained in this handle already exists in the metadata DB
     */
    protected final Tuple findItemFromMetadata(File handle, boolean lengthOnly) {
        // Returns null when no row in the metadata table matches the file.
        Tuple metadata = findItemFromTable(handle, getMetadataTable(), lengthOnly);
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Item found from digital life");
            }
        }
        return metadata;
    }

    /**
     * Verifies whether the file media contained in this handle already exists in the excluded metadata table
     */
    protected final Tuple findItemFromExcludedMetadata(File handle, boolean lengthOnly) {
        // Returns null when no row in the excluded table matches the file.
        Tuple metadata = findItemFromTable(handle, getExcludedMetadataTable(), lengthOnly);
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Item found from excluded items");
            }
        }
        return metadata;
    }

    /**
     * Verifies whether the media referenced by this uri already exists in the metadata DB
     */
    protected final Tuple findItemFromMetadata(Uri uri) {
        Tuple metadata = findItemFromTable(uri, getMetadataTable());
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Item found from digital life");
            }
        }
        return metadata;
    }

    /**
     * Verifies whether the media referenced by this uri already exists in the excluded metadata table
     */
    protected final Tuple findItemFromExcludedMetadata(Uri uri) {
        Tuple metadata = findItemFromTable(uri, getExcludedMetadataTable());
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Item found from excluded items");
            }
        }
        return metadata;
    }

    /**
     * Find the local item in the supplied table
     */
    protected Tuple findItemFromTable(File handle, Table table, boolean lengthOnly) {
        // Exact lookup by local file. Twins, meaning rows for the same media not yet linked to
        // this file, are searched separately through the twin policy.
        return MediaMetadataUtils.findItemForLocalFile(handle, table, lengthOnly);
    }

    /**
     * Find the local item in the supplied table
     */
    protected Tuple findItemFromTable(Uri uri, Table table) {
        return MediaMetadataUtils.findItemForLocalUri(uri, table);
    }

    /**
     * Verifies whether the file media contained in this handle already exists in the metadata DB,
     * means we have a twin item
     */
    protected Tuple findTwinFromMetadata(File handle) {
        Tuple metadata = findTwinFromTable(handle, getMetadataTable());
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Twin found from digital life");
            }
        }
        return metadata;
    }

    /**
     * Verifies whether the file media contained in this handle already exists in the excluded metadata table,
     * means we have a twin item
     */
    protected Tuple findTwinFromExcludedMetadata(File handle) {
        Tuple metadata = findTwinFromTable(handle, getExcludedMetadataTable());
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Twin found from excluded items");
            }
        }
        return metadata;
    }

    /**
     * Verifies whether the media referenced by this uri already exists in the excluded metadata table,
     * means we have a twin item
     */
    protected Tuple findTwinFromExcludedMetadata(Uri uri) {
        Tuple metadata = findTwinFromTable(uri, getExcludedMetadataTable());
        if (metadata != null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Twin found from excluded items");
            }
        }
        return metadata;
    }

    /**
     * Find the local item twin in the supplied table
     */
    protected Tuple findTwinFromTable(File handle, Table table) {
        // Without a policy, twin detection is off and every twin search misses.
        Tuple metadata = null;
        if (localTwinDetectionPolicy != null) {
            metadata = localTwinDetectionPolicy.findTwinForFile(handle, table);
        }
        return metadata;
    }

    /**
     * Find the local item twin in the supplied table
     */
    protected Tuple findTwinFromTable(Uri uri, Table table) {
        Tuple metadata = null;
        if (localTwinDetectionPolicy != null) {
            metadata = localTwinDetectionPolicy.findTwinForUri(uri, table);
        }
        return metadata;
    }

    /**
     * Raised when a constraint rejects an item or the filler reports it unsupported. Callers turn
     * it into -3.
     */
    static class ItemNotAllowedException extends Exception {
    }

    /**
     * Called when an item associated to a handle is not allowed.
     */
    int itemNotAllowed() {
        // -3 is also returned as a literal by ImportOperationHandler, so both places must keep the
        // same value.
        Log.debug(TAG_LOG, () -> "Item not allowed");
        return -3;
    }

    /**
     * Called when an item associated to a handle is not found.
     */
    int itemNotFound() {
        Log.debug(TAG_LOG, () -> "Item not found");
        // AddOrUpdateOperationHandler treats -4 as the signal to add the item as new, so the value
        // must not collide with other codes.
        return -4;
    }
}
