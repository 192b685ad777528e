/*
 * Handles a failed asynchronous upload of a local item. It first writes the given upload-content
 * status onto the item's metadata row. It then asks a permanent-error counter, built for the
 * item's refreshable plugin, whether to count the failure as permanent. When it does not, the
 * handler builds a new automatic pending upload for the item and inserts it into the
 * pending-upload repository, so the item is retried. Missing or non-local items end the handling
 * early with an error log and change nothing.
 */
package com.gallavio.client.engine;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.util.Log;

public class ItemUploadFailStatusHandler extends ItemUploadStatusHandler {


    private static final String TAG_LOG = ItemUploadFailStatusHandler.class.getSimpleName();

    /**
     * Receives the rescheduled auto upload when the failure is not counted as permanent.
     */
    private final PendingUploadRepository pendingUploadRepository;
    /**
     * Looked up with the refreshable id stored on the item, to get the plugin the permanent-error
     * counter works with.
     */
    private final RefreshablePluginManager refreshablePluginManager;

    public ItemUploadFailStatusHandler(Table metadata,
                                       Table contentTable,
                                       SyncSource itemSource,
                                       PendingUploadRepository pendingUploadRepository,
                                       RefreshablePluginManager refreshablePluginManager) {
        super(metadata, contentTable, itemSource);
        this.pendingUploadRepository = pendingUploadRepository;
        this.refreshablePluginManager = refreshablePluginManager;
    }


    /**
     * The status is written before the error count is checked, so the row records the failure even
     * when the item is not rescheduled.
     */
    public void handleItemUploadStatus(Long itemId, long itemUploadContentStatus) {
        Log.trace(TAG_LOG,() -> "handleItemUploadStatus: "+ itemUploadContentStatus);
        Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, getMetadata());
        if (item == null) {
            Log.error(TAG_LOG,() -> "Can't find item with id: " + itemId);
            return;
        }
        if(!MediaMetadataUtils.isLocalItem(item)) {
            Log.error(TAG_LOG,() -> String.format("Cannot re-upload the item %s because the item is not local", itemId));
            return;
        }
        updateUploadStatus(item, itemUploadContentStatus);
        int refreshableId = MediaMetadataUtils.getRefreshableId(item);
        // Only a false result leads to a retry; a true result leaves the item without a new
        // pending upload.
        boolean permanentErrorIncreased = new UploadPermanentErrorHandler(itemId,refreshablePluginManager.getRefreshablePlugin(refreshableId)).increaseUploadPermanentErrors();
        if(!permanentErrorIncreased) {
            Log.info(TAG_LOG,() -> String.format("Going to reschedule item %s for upload since the async upload failed", itemId) );
            try {
              // createAutoUpload may throw ItemIsOversizeException, in which case nothing is
              // inserted and the item is only logged as skipped.
              PendingUpload autoUpload = PendingUploadFactory.createAutoUpload(item, refreshableId);
                pendingUploadRepository.insert(autoUpload);
            } catch (ItemIsOversizeException e) {
                Log.error(TAG_LOG, () -> "Item will be skipped due to it's size");
            }
        }
    }

    /**
     * Opens the metadata table and builds a fresh row keyed by the item's key with only the
     * upload_content_status field set, so the update touches that one column. Any exception,
     * including getColIndexOrThrow failing on a missing column, is logged and swallowed, so the
     * caller still goes on to the retry logic.
     */
    private void updateUploadStatus(Tuple item, long itemUploadContentStatus) {
        try {
            getMetadata().open();
            Tuple updatedTuple = getMetadata().createNewRow(item.getKey());
            int colUploadContentStatus;
            colUploadContentStatus = getMetadata().getColIndexOrThrow("upload_content_status");
            updatedTuple.setField(colUploadContentStatus, itemUploadContentStatus);
            getMetadata().update(updatedTuple);
        }catch (Exception e) {
            Log.error(TAG_LOG,() -> "Cannot update item metadata", e );
        }
    }
}
