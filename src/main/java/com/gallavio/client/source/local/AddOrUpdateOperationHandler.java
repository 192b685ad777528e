/*
 * Records a newly seen or changed local media item in one of two metadata tables: the digital-life
 * metadata table or the excluded one. handleOperation first tries the inherited update path. Only
 * when that returns -4 (no exact match and no twin in either table) does it fall back to
 * handleAddOperation. That method skips items already stored, then inserts into the metadata table
 * if the digital-life constraint allows it, otherwise into the excluded table if the
 * excluded-items constraint allows it. Each insert fills a fresh row through the metadata filler,
 * stores it, and only then fires the filler's commit callback.
 */
package com.gallavio.client.source.local;

import android.net.Uri;
import android.os.Build;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

public class AddOrUpdateOperationHandler extends BaseUpdateOperationHandler {

    private static final String TAG_LOG = "AddOrUpdateOperationHandler";

    /**
     * Static, so every instance shares it: holding it across the update attempt and the fallback
     * add keeps two concurrent handleOperation calls from both seeing -4 for the same item and
     * both inserting it.
     */
    protected static final Object lock = new Object();

    public AddOrUpdateOperationHandler(MediaMetadata mediaMetadata,
                                       LocalItemMetadataFiller localItemMetadataFiller,
                                       LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                       LocalUpdateDetectionPolicy localUpdateDetectionPolicy,
                                       DigitalLifeConstraint digitalLifeConstraint,
                                       ExcludedItemsConstraint excludedItemsConstraint) {
        super(mediaMetadata, localItemMetadataFiller, localTwinDetectionPolicy, localUpdateDetectionPolicy,
                digitalLifeConstraint, excludedItemsConstraint);
    }

    /**
     * Return codes: -2 already in the metadata table, -1 already excluded, 1 added to digital
     * life, 6 added to excluded items, -3 neither constraint allows it or it could not be stored. Both tables are checked
     * before adding, so this method never stores an item twice.
     */
    public int handleAddOperation(Uri uri) {

        Log.debug(TAG_LOG, () -> "Handling add or update operation for handleAddOperation with uri: " + uri);

        // Exact lookups come first so a known item is reported rather than stored again; if both
        // tables match, the metadata table wins with -2.
        if (findItemFromMetadata(uri) != null) {
            // we have already this item included in the Digital Life
            return -2;
        }

        if (findItemFromExcludedMetadata(uri) != null) {
            // we have already this item excluded of the Digital Life
            return -1;
        }

        // isLocalItem is false for new items, while the update path asks the constraints with
        // true. If the digital-life insert fails, the item is not tried on the excluded table; the
        // result is -3.
        if (isItemAllowedOnDigitalLife(uri, false)) {
            if (!addToDigitalLife(uri)) {
                return itemNotAllowed();
            }
            return itemAddedToDigitalLife();
        } else {
            Log.debug(TAG_LOG, () -> "Item not allowed on Digital Life. Try to add to excluded items");
            // check if the item is allowed to be inserted as an excluded item
            if (isItemAllowedOnExcludedItems(uri, false)) {
                if (!addToExcludedItems(uri)) {
                    return itemNotAllowed();
                }
                return itemAddedToExcludedItems();
            }
            return itemNotAllowed();
        }
    }

    /**
     * Same flow as the Uri overload, keyed by the file.
     */
    public int handleAddOperation(File file) {

        Log.debug(TAG_LOG, () -> "Handling add or update operation for handleAddOperation with file: " + file.getPath());

        // Looks up with lengthOnly true, whereas the update attempt in handleOperation passes
        // false.
        if (findItemFromMetadata(file, true) != null) {
            // we have already this item included in the Digital Life
            return -2;
        }

        if (findItemFromExcludedMetadata(file, true) != null) {
            // we have already this item excluded of the Digital Life
            return -1;
        }

        if (isItemAllowedOnDigitalLife(file, false)) {
            if (!addToDigitalLife(file)) {
                return itemNotAllowed();
            }
            return itemAddedToDigitalLife();
        } else {
            Log.debug(TAG_LOG, () -> "Item not allowed on Digital Life. Try to add to excluded items");
            // check if the item is allowed to be inserted as an excluded item
            if (isItemAllowedOnExcludedItems(file, false)) {
                if (!addToExcludedItems(file)) {
                    return itemNotAllowed();
                }
                return itemAddedToExcludedItems();
            }
            return itemNotAllowed();
        }
    }

    /**
     * handle serves as both the current and the updated data for the update attempt; itemUri only
     * matters for the add fallback.
     */
    public int handleOperation(File handle, Uri itemUri) {

        Log.debug(TAG_LOG, () -> "Handling add or update operation for handle: " + handle.getPath() + " itemUri:" + itemUri);

        synchronized (lock) {

            // Here 2 or 7 means a matched or twin row was refreshed, -2 or -1 comes from the
            // untouched paths, -3 means a constraint refused it, and -4 means nothing matched.
            int res = handleUpdateOperation(handle, handle);
            // -4: the item was not found, so it is handled as a new one
            if (res == -4) {
                // From Android 10 (API 29) on, a non-null itemUri is used for the add; on older
                // releases or with a null uri the file is used. Example: SDK 30 with a uri gives
                // handleAddOperation(uri), returning 1, 6, -1, -2 or -3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && itemUri != null) {
                    res = handleAddOperation(itemUri);
                } else {
                    res = handleAddOperation(handle);
                }
            }
            return res;
        }
    }

    /**
     * Same locked update-then-add sequence, with the add always keyed by the file.
     */
    public int handleOperation(File file) {

        Log.debug(TAG_LOG, () -> "Handling add or update operation for file: " + file.getPath());

        synchronized (lock) {
            int res = handleUpdateOperation(file, file);
            // -4: the item was not found, so it is handled as a new one
            if (res == -4) {
                res = handleAddOperation(file);
            }
            return res;
        }
    }

    private boolean addToDigitalLife(Uri uri) {
        Log.debug(TAG_LOG, () -> "Adding item to digital life using uri: " + uri);
        Table table = getMetadataTable();
        return addItem(uri, table, true);
    }

    private boolean addToDigitalLife(File file) {
        Log.debug(TAG_LOG, () -> "Adding item to digital life using file: " + file);
        Table table = getMetadataTable();
        return addItem(file, table, true);
    }

    private boolean addToExcludedItems(Uri uri) {
        Log.debug(TAG_LOG, () -> "Adding item to excluded items using uri: " + uri);
        Table table = getExcludedMetadataTable();
        return addItem(uri, table, false);
    }

    private boolean addToExcludedItems(File file) {
        Log.debug(TAG_LOG, () -> "Adding item to excluded items using file: " + file);
        Table table = getExcludedMetadataTable();
        return addItem(file, table, false);
    }

    /**
     * A row from the target table is filled with the filler's (true, true) flags and then
     * inserted. The commit callback runs only after a successful insert, and isDigitalLife tells
     * it which table received the row. An UnsupportedItemException or a failed insert yields
     * false, which the callers turn into -3.
     */
    private boolean addItem(Uri uri, Table table, boolean isDigitalLife) {
        Log.debug(TAG_LOG, () -> "Adding item file using uri: " + uri);
        Tuple itemTuple = table.createNewRow();
        try {
            LocalItemMetadataFiller.MetadataCommittedCallback cb = localItemMetadataFiller.fillItemWithMetadata(itemTuple, uri, true, true);
            boolean res = MediaMetadataUtils.addItem(itemTuple, table);
            if (!res) {
                Log.error(TAG_LOG, () -> "Item has not been added to the DB: cannot continue");
            } else {
                // The filler may return no callback; then nothing follows the insert.
                if (cb != null) {
                    cb.metadataCommitted(itemTuple, table, isDigitalLife, true);
                }
            }
            return res;
        } catch (LocalItemMetadataFiller.UnsupportedItemException e) {
            Log.error(TAG_LOG, () -> "Item not supported", e);
            return false;
        }
    }

    /**
     * Mirrors the Uri overload, filling the row from the file.
     */
    private boolean addItem(File file, Table table, boolean isDigitalLife) {
        Log.debug(TAG_LOG, () -> "Adding item file using file: " + file);
        Tuple itemTuple = table.createNewRow();
        try {
            LocalItemMetadataFiller.MetadataCommittedCallback cb = localItemMetadataFiller.fillItemWithMetadata(itemTuple, file, true, true);
            boolean res = MediaMetadataUtils.addItem(itemTuple, table);
            if (!res) {
                Log.error(TAG_LOG, () -> "Item has not been added to the DB: cannot continue");
            } else {
                if (cb != null) {
                    cb.metadataCommitted(itemTuple, table, isDigitalLife, true);
                }
            }
            return res;
        } catch (LocalItemMetadataFiller.UnsupportedItemException e) {
            Log.error(TAG_LOG, () -> "Item not supported", e);
            return false;
        }
    }

    /**
     * 1 and 6 are the add codes; the update paths use 2 and 7 for the same two tables.
     */
    private int itemAddedToDigitalLife() {
        Log.debug(TAG_LOG, () -> "Item added to digital life");
        return 1;
    }

    private int itemAddedToExcludedItems() {
        Log.debug(TAG_LOG, () -> "Item added to excluded items");
        return 6;
    }
}
