/*
 * Dispatches add, update, rename, import and edit operations on local files or content Uris to
 * per-operation handler objects, and names the integer results they return. The constructor stores
 * the collaborators once, and every handle method builds a fresh handler from them, so this class
 * carries no state from one operation to the next. Going by the labels in toString, negative codes
 * report an item left untouched or an operation that failed, and positive codes report an
 * addition, update or import into the digital life or a change to the excluded items.
 */
package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.client.source.metadata.MediaMetadata;

import java.io.File;

/**
 * Handle the operations performed on local items and update the metadata table accordingly.
 */
public class LocalOperationsHandler {
    /**
     * Operation result values.
     */
    public static final int OPERATION_RESULT_EXCLUDED_ITEM_UNTOUCHED = -1;
    public static final int OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED = -2;
    public static final int OPERATION_RESULT_FAILED_NOT_ALLOWED = -3;
    public static final int OPERATION_RESULT_FAILED_ITEM_NOT_FOUND = -4;
    /**
     * Positive codes report a change. Values 3 and 4 are not assigned, so toString maps them to
     * Unknown.
     */
    public static final int OPERATION_RESULT_ADDED_TO_DIGITAL_LIFE = 1;
    public static final int OPERATION_RESULT_UPDATED_TO_DIGITAL_LIFE = 2;
    public static final int OPERATION_RESULT_IMPORTED_TO_DIGITAL_LIFE = 5;
    public static final int OPERATION_RESULT_ADDED_TO_EXCLUDED_ITEMS = 6;
    public static final int OPERATION_RESULT_UPDATED_TO_EXCLUDED_ITEMS = 7;
    public static final int OPERATION_RESULT_REMOVED_FROM_EXCLUDED_ITEMS = 8;
    /**
     * Stored as passed to the constructor and handed on unchanged to each handler. Unlike the two
     * policy fields, a null here is not replaced by a default.
     */
    private MediaMetadata mediaMetadata = null;
    private LocalItemMetadataFiller localItemMetadataFiller = null;
    private LocalTwinDetectionPolicy localTwinDetectionPolicy = null;
    private LocalUpdateDetectionPolicy localUpdateDetectionPolicy = null;
    private DigitalLifeConstraint digitalLifeConstraint = null;
    private ExcludedItemsConstraint excludedItemsConstraint = null;

    public LocalOperationsHandler(MediaMetadata mediaMetadata,
                                  LocalItemMetadataFiller localItemMetadataFiller,
                                  LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                  LocalUpdateDetectionPolicy localUpdateDetectionPolicy,
                                  DigitalLifeConstraint digitalLifeConstraint,
                                  ExcludedItemsConstraint excludedItemsConstraint) {

        this.mediaMetadata = mediaMetadata;
        this.localItemMetadataFiller = localItemMetadataFiller;
        // A null twin policy falls back to DefaultLocalTwinDetectionPolicy and a null update
        // policy to DefaultLocalUpdateDetectionPolicy, so both policy fields are non-null after
        // construction.
        if (localTwinDetectionPolicy != null) {
            this.localTwinDetectionPolicy = localTwinDetectionPolicy;
        } else {
            this.localTwinDetectionPolicy = new DefaultLocalTwinDetectionPolicy();
        }
        if (localUpdateDetectionPolicy != null) {
            this.localUpdateDetectionPolicy = localUpdateDetectionPolicy;
        } else {
            this.localUpdateDetectionPolicy = new DefaultLocalUpdateDetectionPolicy();
        }
        // The two constraints are kept as given, null included. Which of them takes part in an
        // operation depends on the handler built for it.
        this.digitalLifeConstraint = digitalLifeConstraint;
        this.excludedItemsConstraint = excludedItemsConstraint;
    }

    /**
     * Takes both the file and its Uri and leaves the choice between adding and updating to the
     * handler. The handler's result code is returned unchanged.
     */
    public int handleAddOrUpdateOperation(File file, Uri uri) {
        AddOrUpdateOperationHandler handler = new AddOrUpdateOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleOperation(file, uri);
    }

    /**
     * File-only variant of the add-or-update path, built from the same collaborators.
     */
    public int handleAddOrUpdateOperation(File file) {
        AddOrUpdateOperationHandler handler = new AddOrUpdateOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleOperation(file);
    }

    /**
     * Add-only variant, which calls the handler's handleAddOperation instead of handleOperation.
     */
    public int handleAddOperation(File file) {
        AddOrUpdateOperationHandler handler = new AddOrUpdateOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleAddOperation(file);
    }


    /**
     * Uri counterpart of the add-only path, for items reachable only through a content Uri.
     */
    public int handleAddOperation(Uri uri) {
        AddOrUpdateOperationHandler handler = new AddOrUpdateOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleAddOperation(uri);
    }


    /**
     * RenameOperationHandler logs both paths and runs the inherited update path with the old and
     * the new file.
     */
    public int handleRenameOperation(File fromFile, File toFile) {
        RenameOperationHandler handler = new RenameOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleOperation(fromFile, toFile);
    }

    /**
     * The import handler receives only the metadata, the twin policy and the digital life
     * constraint. The filler, the update policy and the excluded items constraint are not passed
     * to an import.
     */
    public int handleImportOperation(File file, Uri uri) {
        ImportOperationHandler handler = new ImportOperationHandler(
                mediaMetadata,
                localTwinDetectionPolicy,
                digitalLifeConstraint
        );
        return handler.handleOperation(file, uri);
    }

    /**
     * An edit takes the same collaborators as a rename but goes through EditOperationHandler.
     */
    public int handleEditOperation(File fromFile, File toFile) {
        EditOperationHandler handler = new EditOperationHandler(
                mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint,
                excludedItemsConstraint);
        return handler.handleOperation(fromFile, toFile);
    }

    /**
     * Turns a result code into a fixed label for logging. Any code not declared above, such as 0
     * or 3, yields Unknown.
     */
    public static String toString(int operationResult) {
        switch (operationResult) {
            case OPERATION_RESULT_EXCLUDED_ITEM_UNTOUCHED:
                return "Excluded item untouched";
            case OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED:
                return "Digital life item untouched";
            case OPERATION_RESULT_FAILED_ITEM_NOT_FOUND:
                return "Item not found";
            case OPERATION_RESULT_FAILED_NOT_ALLOWED:
                return "Item not allowed";
            case OPERATION_RESULT_ADDED_TO_DIGITAL_LIFE:
                return "Added to digital life";
            case OPERATION_RESULT_UPDATED_TO_DIGITAL_LIFE:
                return "Updated to digital life";
            case OPERATION_RESULT_IMPORTED_TO_DIGITAL_LIFE:
                return "Imported to digital life";
            case OPERATION_RESULT_ADDED_TO_EXCLUDED_ITEMS:
                return "Added to excluded items";
            case OPERATION_RESULT_UPDATED_TO_EXCLUDED_ITEMS:
                return "Updated to excluded items";
            case OPERATION_RESULT_REMOVED_FROM_EXCLUDED_ITEMS:
                return "Removed from excluded items";
            default:
                return "Unknown";
        }
    }
}
