/*
 * Handles a rename by logging both paths and running the inherited update path with the old and
 * the new file.
 */
package com.gallavio.client.source.local;

import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.util.Log;

import java.io.File;

/**
 * Handles a rename file operation
 */
public class RenameOperationHandler extends BaseUpdateOperationHandler {

    private static final String TAG_LOG = "RenameOperationHandler";

    public RenameOperationHandler(MediaMetadata mediaMetadata,
                                  LocalItemMetadataFiller localItemMetadataFiller,
                                  LocalTwinDetectionPolicy localTwinDetectionPolicy,
                                  LocalUpdateDetectionPolicy localUpdateDetectionPolicy,
                                  DigitalLifeConstraint digitalLifeConstraint,
                                  ExcludedItemsConstraint excludedItemsConstraint) {
        super(mediaMetadata,
                localItemMetadataFiller,
                localTwinDetectionPolicy,
                localUpdateDetectionPolicy,
                digitalLifeConstraint, excludedItemsConstraint);
    }

    /**
     * Returns the result code of the inherited handleUpdateOperation unchanged, with fromFile as
     * the old file and toFile as the new one.
     */
    public int handleOperation(File fromFile, File toFile) {
        Log.debug(TAG_LOG, () ->
                "Handling rename operation" +
                        " fromFile=" + fromFile.getPath() +
                        " toFile=" + toFile.getPath());

        return handleUpdateOperation(fromFile, toFile);
    }
}
