/*
 * Handles an edit of a local item by delegating to the inherited update logic, with no lookup or
 * lock of its own. The two-file form finds the row by fromFile (exact match in either table, then
 * twins) and applies toFile's data; the tuple form skips the lookup. Results are 2 or 7 when
 * updated, -2 or -1 when untouched, -3 when not allowed and -4 when not found.
 */
package com.gallavio.client.source.local;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

public class EditOperationHandler extends BaseUpdateOperationHandler {

    private static final String TAG_LOG = "EditOperationHandler";


    public EditOperationHandler(MediaMetadata mediaMetadata,
                                LocalItemMetadataFiller localItemMetadataFiller,
                                LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                LocalUpdateDetectionPolicy localUpdateDetectionPolicy,
                                DigitalLifeConstraint digitalLifeConstraint,
                                ExcludedItemsConstraint excludedItemsConstraint) {
        super(mediaMetadata, localItemMetadataFiller, localTwinDetectionPolicy, localUpdateDetectionPolicy,
                digitalLifeConstraint, excludedItemsConstraint);
    }

    public int handleOperation(File fromFile, File toFile) {
        Log.debug(TAG_LOG, () -> "Handling edit operation fromFile=" + fromFile.getPath() + " toFile=" + toFile.getPath());
        return handleUpdateOperation(fromFile, toFile);
    }

    /**
     * A null id gives -4 at once. Otherwise an item that isMediaHubItem rejects has item_path and
     * native_folder_name cleared and gets -2.
     */
    public int handleOperation(Tuple id, File updateFile) {
        Log.debug(TAG_LOG, () -> "Handling edit operation for tuple toFile=" + updateFile.getPath());
        return handleUpdateOperation(id, updateFile);
    }
}
