package com.gallavio.client.engine;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;

/**
 * Acts on the upload content status the server gave an uploaded item, on the item's metadata row.
 */
public abstract class ItemUploadStatusHandler {

    private static final String TAG_LOG = ItemUploadStatusHandler.class.getSimpleName();

    private final Table metadata;

    public ItemUploadStatusHandler(Table metadata, Table contentTable, SyncSource itemSource) {
        this.metadata = metadata;
    }

    public abstract void handleItemUploadStatus(Long itemId, long itemUploadContentStatus);

    protected Table getMetadata() {
        return metadata;
    }

    /**
     * Stores the status in the upload_content_status column of the item's metadata row. A
     * failure is logged and swallowed.
     */
    protected void saveUploadContentStatus(Tuple item, long itemUploadContentStatus) {
        try {
            metadata.open();
            try {
                Tuple updatedTuple = metadata.createNewRow(item.getKey());
                updatedTuple.setField(metadata.getColIndexOrThrow("upload_content_status"), itemUploadContentStatus);
                metadata.update(updatedTuple);
            } finally {
                metadata.close();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot update item metadata", e);
        }
    }
}
