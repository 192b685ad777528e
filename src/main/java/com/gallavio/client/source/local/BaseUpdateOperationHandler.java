package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

/***************************************************************************************************
 This class implements basic routines to handle the update of a local item that has been changed.
 The item is looked up in the metadata table and in the excluded metadata table, first by its
 local file and then as a twin, and the matching table is updated.
 */
public class BaseUpdateOperationHandler extends BaseOperationHandler {
    
    private static final String TAG_LOG = "BaseUpdateOperationHandler";

    protected LocalUpdateDetectionPolicy localUpdateDetectionPolicy;
    protected LocalItemMetadataFiller localItemMetadataFiller;
    protected DigitalLifeConstraint digitalLifeConstraint;
    protected ExcludedItemsConstraint excludedItemsConstraint;

    public BaseUpdateOperationHandler(MediaMetadata mediaMetadata,
                                      LocalItemMetadataFiller localItemMetadataFiller,
                                      LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                      LocalUpdateDetectionPolicy localUpdateDetectionPolicy,
                                      DigitalLifeConstraint digitalLifeConstraint,
                                      ExcludedItemsConstraint excludedItemsConstraint) {
        super(mediaMetadata, localTwinDetectionPolicy);
        this.localItemMetadataFiller = localItemMetadataFiller;
        this.localUpdateDetectionPolicy = localUpdateDetectionPolicy;
        this.digitalLifeConstraint = digitalLifeConstraint;
        this.excludedItemsConstraint = excludedItemsConstraint;
    }

    /**
     * Handle the case of a modified Tuple. This code can be optionally called from
     * derived classes.
     */
    protected int handleUpdateOperation(Tuple id, File updateHandle) {
        // A null tuple gives -4 without any table lookup.
        if (id != null) {
            // id is the current tuple matching the updateHandle
            return handleUpdateOperationWithTuple(updateHandle, id);
        } else {
            return itemNotFound();
        }
    }

    /**
     * Handle the case of a modified file handle. This code can be optionally called from
     * derived classes.
     *
     * @param currentFileHandle the handle containing the current file data
     * @param updateFileHandle the handle containing the updated data
     */
    protected int handleUpdateOperation(File currentFileHandle, File updateFileHandle) {
        // Lookup order: exact match in the metadata table, then in the excluded table, then a twin
        // in each. The first hit wins. Exact matches pass isTwin false, twins pass true, so an
        // unchanged twin is still relinked to the file. Returns 2 or 7 when updated, -2 or -1 when
        // untouched, -3 when not allowed, -4 when nothing matched.
        Log.debug(TAG_LOG, () -> "Handling update operation fromFile=" +
                currentFileHandle.getPath() + " toFile=" + updateFileHandle.getPath());
        // first check metadata table
        Tuple itemTuple = findItemFromMetadata(currentFileHandle, false);
        if (itemTuple != null) {
            // the handle is part of the Digital Life
            return handleUpdateOperationWithTuple(updateFileHandle, itemTuple);
        } else {
            // the current file is not already part of the digital life
            // check the excluded items table
            itemTuple = findItemFromExcludedMetadata(currentFileHandle, false);
            if (itemTuple != null) {
                // part of the excluded items
                try {
                    // An excluded item stays in the excluded table here. Moving it into digital
                    // life is the import path's job.
                    boolean itemUpdated = updateToExcludedItems(updateFileHandle, itemTuple, false);
                    if (itemUpdated) {
                        return itemUpdatedToExcludedItems();
                    } else {
                        return excludedItemUntouched();
                    }
                } catch (ItemNotAllowedException ex) {
                    return itemNotAllowed();
                }
            } else {
                // search in the metadata if we have one twin
                itemTuple = findTwinFromMetadata(currentFileHandle);
                if (itemTuple != null) {
                    // we found one twin item, check for changes an if an actual modification
                    // is detected add it in the metadata
                    try {
                        boolean itemUpdated = updateToDigitalLife(updateFileHandle, itemTuple, true);
                        if (itemUpdated) {
                            return itemUpdatedToDigitalLife();
                        } else {
                            return digitalLifeItemUntouched();
                        }
                    } catch (ItemNotAllowedException ex) {
                        return itemNotAllowed();
                    }
                } else {
                    // search in the excluded items if we have one twin
                    itemTuple = findTwinFromExcludedMetadata(currentFileHandle);
                    if (itemTuple != null) {
                        // we found one twin item, check for changes an if an actual modification
                        // is detected add it in the excluded metadata
                        try {
                            boolean itemUpdated = updateToExcludedItems(updateFileHandle, itemTuple, true);
                            if (itemUpdated) {
                                return itemUpdatedToExcludedItems();
                            } else {
                                return excludedItemUntouched();
                            }
                        } catch (ItemNotAllowedException ex) {
                            return itemNotAllowed();
                        }
                    } else {
                        return itemNotFound();
                    }
                }
            }
        }
    }

    /**
     * Rows that are not OneMediaHub items are unlinked from the file instead of updated, and the
     * result is -2.
     */
    private int handleUpdateOperationWithTuple(File file, Tuple itemTuple) {
        try {
            if (!MediaMetadataUtils.isOneMediaHubItem(itemTuple)) {
                // not a OneMediaHub item: clear its link to the local file
                return excludeMetadataFromTuple(itemTuple);
            } else {
                boolean itemUpdated = updateToDigitalLife(file, itemTuple, false);
                if (itemUpdated) {
                    return itemUpdatedToDigitalLife();
                } else {
                    return digitalLifeItemUntouched();
                }
            }
        } catch (ItemNotAllowedException e) {
            return itemNotAllowed();
        }
    }

    /**
     * The row is kept in the metadata table. Only item_path and native_folder_name are blanked,
     * and the result is -2 whatever the outcome.
     */
    protected int excludeMetadataFromTuple(Tuple tuple) {
        Table table = getMetadataTable();
        tuple.setField(tuple.getColIndexOrThrow("item_path"), "");
        tuple.setField(tuple.getColIndexOrThrow("native_folder_name"), "");
        MediaMetadataUtils.updateItem(tuple, table);
        return digitalLifeItemUntouched();
    }

    /**
     * Update the digital life metadata.
     */
    protected final boolean updateToDigitalLife(File file, Tuple tuple, boolean isTwin)
            throws ItemNotAllowedException {
        Log.debug(TAG_LOG, () -> "Updating item to digital life");
        Table table = getMetadataTable();
        return updateItem(file, tuple, table, true, isTwin);
    }

    /**
     * Update the excluded metadata.
     */
    protected final boolean updateToExcludedItems(File file, Tuple tuple, boolean isTwin)
            throws ItemNotAllowedException {
        Log.debug(TAG_LOG, () -> "Updating item to excluded items");
        Table table = getExcludedMetadataTable();
        return updateItem(file, tuple, table, false, isTwin);
    }

    /**
     * Picks the constraint that belongs to the table being written.
     */
    protected boolean isItemAllowed(File file, boolean isLocalItem, boolean isDigitalLife) {
        return isDigitalLife ?
               isItemAllowedOnDigitalLife(file, isLocalItem) :
               isItemAllowedOnExcludedItems(file, isLocalItem);
    }

    /**
     * A null constraint allows every item, and the same holds for the other three checks below.
     */
    boolean isItemAllowedOnDigitalLife(Uri uri, boolean isLocalItem) {
        if (digitalLifeConstraint != null) {
            return digitalLifeConstraint.allowsItem(uri, isLocalItem);
        }
        return true;
    }

    boolean isItemAllowedOnDigitalLife(File file, boolean isLocalItem) {
        if (digitalLifeConstraint != null) {
            return digitalLifeConstraint.allowsItem(file, isLocalItem);
        }
        return true;
    }

    boolean isItemAllowedOnExcludedItems(Uri uri, boolean isLocalItem) {
        if (excludedItemsConstraint != null) {
            return excludedItemsConstraint.allowsItem(uri, isLocalItem);
        }
        return true;
    }

    boolean isItemAllowedOnExcludedItems(File file, boolean isLocalItem) {
        if (excludedItemsConstraint != null) {
            return excludedItemsConstraint.allowsItem(file, isLocalItem);
        }
        return true;
    }

    /**
     * With no update policy, content and metadata never count as changed. Only twin relinking can
     * then modify a row.
     */
    private boolean isFileContentUpdated(File file, Tuple tuple) {
        if (localUpdateDetectionPolicy != null) {
            return localUpdateDetectionPolicy.isFileContentUpdated(file, tuple);
        }
        return false;
    }

    private boolean isFileMetadataUpdated(File file, Tuple tuple) {
        if (localUpdateDetectionPolicy != null) {
            return localUpdateDetectionPolicy.isFileMetadataUpdated(file, tuple);
        }
        return false;
    }

    /**
     * Returns true when the row was rewritten or relinked. Constraints are checked only when
     * something changed, so an unchanged item is never rejected.
     */
    private boolean updateItem(File file, Tuple tuple, Table table, boolean isDigitalLife, boolean isTwin)
            throws ItemNotAllowedException {
        Log.debug(TAG_LOG, () -> "Updating item");
        boolean updateContent = isFileContentUpdated(file, tuple);
        boolean updateMetadata = isFileMetadataUpdated(file, tuple);
        Log.debug(TAG_LOG, () -> "File content updated: "  + updateContent);
        Log.debug(TAG_LOG, () -> "File metadata updated: "  + updateMetadata);
        if (updateContent || updateMetadata) {
            if (!isItemAllowed(file, true, isDigitalLife)) {
                throw new ItemNotAllowedException();
            }
            // The new row reuses the existing key, so updateItem replaces the stored row instead
            // of adding one. Content-derived fields are refilled only when updateContent is true.
            Tuple newItemTuple = table.createNewRow(tuple.getKey());
            try {
                LocalItemMetadataFiller.MetadataCommittedCallback cb = localItemMetadataFiller.fillItemWithMetadata(newItemTuple, file, false, updateContent);
                MediaMetadataUtils.updateItem(newItemTuple, table);
                if (cb != null) {
                    cb.metadataCommitted(newItemTuple, table, isDigitalLife, updateContent);
                }
                return true;
            } catch (LocalItemMetadataFiller.UnsupportedItemException e) {
                // An unsupported item is reported like a disallowed one, so callers return -3.
                throw new ItemNotAllowedException();
            }
        } else {
            if (isTwin) {
                // this isn't a real file update but a twin of an item present in the
                // table therefore update the table to restore the link with the local file
                Log.debug(TAG_LOG, () -> "The item is not actually updated, but is a twin. Restoring to local item.");
                MediaMetadataUtils.restoreItemToLocal(tuple, file, table);
                return true;
            } else {
                // nothing changed, nothing to do
                Log.debug(TAG_LOG, () -> "The item is not actually updated. Ignoring it");
            }
        }
        return false;
    }

    private int itemUpdatedToDigitalLife() {
        Log.debug(TAG_LOG, () -> "Item updated to digital life");
        return 2;
    }

    private int itemUpdatedToExcludedItems() {
        Log.debug(TAG_LOG, () -> "Item updated to excluded items");
        return 7;
    }

    /**
     * -2 and -1 match the "already present" codes of AddOrUpdateOperationHandler. Since neither is
     * -4, an untouched item is never added again.
     */
    private int digitalLifeItemUntouched() {
        Log.debug(TAG_LOG, () -> "Digital life item untouched");
        return -2;
    }

    private int excludedItemUntouched() {
        Log.debug(TAG_LOG, () -> "Excluded item untouched");
        return -1;
    }
}
