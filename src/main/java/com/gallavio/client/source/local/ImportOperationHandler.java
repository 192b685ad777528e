package com.gallavio.client.source.local;

import android.net.Uri;
import android.os.Build;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

/**
 * Import moves an existing row from the excluded table into the metadata table. It never creates
 * rows.
 */
public class ImportOperationHandler extends BaseOperationHandler {

    private static final String TAG_LOG = "ImportOperationHandler";
    private DigitalLifeConstraint digitalLifeConstraint;

    public ImportOperationHandler(MediaMetadata mediaMetadata, LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                  DigitalLifeConstraint digitalLifeConstraint) {
        super(mediaMetadata, localTwinDetectionPolicy);
        this.digitalLifeConstraint = digitalLifeConstraint;
    }

    /**
     * Lookup order: exact match by uri, then by file, then twin by file, then twin by uri. Returns
     * 5 when imported, -3 when the constraint rejects it, -4 when no excluded record exists.
     */
    public int handleOperation(File file, Uri uri) {
        Log.debug(TAG_LOG, () -> "Handling import operation for file: " + file.getPath());

        // we check in the excluded metadata if the current item to import is already included
        Tuple metadata = findItemFromExcludedMetadata(uri);
        if (metadata == null) {
            metadata = findItemFromExcludedMetadata(file, false);
        }

        // if we don't have any exact record of the current item check if we have a corresponding twin
        if (metadata == null) {
            metadata = findTwinFromExcludedMetadata(file);
        }
        if (metadata == null) {
            metadata = findTwinFromExcludedMetadata(uri);
        }

        // if we found any record we can proceed with the import
        if (metadata != null) {
            // check if the item is allowed
            try {
                Log.debug(TAG_LOG, () -> "Importing item to digital life");
                importToDigitalLife(file, uri, metadata);
                Log.debug(TAG_LOG, () -> "Item imported to digital life");
                return 5;
            } catch (ItemNotAllowedException e) {
                Log.debug(TAG_LOG, () -> "Item not allowed");
                return -3;
            }
        }

        Log.debug(TAG_LOG, () -> "Item not found");
        // we get here only if no correspondent item has been found in the local db
        return -4;
    }

    /**
     * Utility method for check if the current item is allowed on DL
     */
    private boolean isItemAllowedOnDigitalLife(File file, Uri uri, boolean isLocalItem) {
        if (digitalLifeConstraint != null) {
            // On Android Q and later a non-null uri is checked in preference to the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                return digitalLifeConstraint.allowsItem(uri, isLocalItem);
            } else {
                return digitalLifeConstraint.allowsItem(file, isLocalItem);
            }
        }
        return true;
    }

    /**
     * Utility method for importing an item.
     */
    private void importToDigitalLife(File file, Uri uri, Tuple tuple) throws ItemNotAllowedException {
        // isLocalItem is false here, the same as when an item is first added.
        if (isItemAllowedOnDigitalLife(file, uri, false)) {
            // everything is fine, proceed with the import
            MediaMetadataUtils.moveItem(tuple, getExcludedMetadataTable(), getMetadataTable());
        } else {
            throw new ItemNotAllowedException();
        }
    }
}
