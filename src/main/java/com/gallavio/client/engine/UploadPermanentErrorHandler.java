package com.gallavio.client.engine;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

/**
 * Counts the failed uploads of an item in its upload_permanent_errors column. Once the count
 * reaches MAX_UPLOAD_PERMANENT_ERRORS the failure is taken as permanent and the item is not
 * queued for upload again.
 */
public class UploadPermanentErrorHandler {

    private static final String TAG_LOG = UploadPermanentErrorHandler.class.getSimpleName();

    public static final long MAX_UPLOAD_PERMANENT_ERRORS = 3;

    private final Long itemId;
    private final RefreshablePlugin refreshablePlugin;

    public UploadPermanentErrorHandler(Long itemId, RefreshablePlugin refreshablePlugin) {
        this.itemId = itemId;
        this.refreshablePlugin = refreshablePlugin;
    }

    /**
     * Adds one failure to the item's count.
     *
     * @return true when the count has reached the maximum, i.e. the item's failure is now
     *         permanent; false while the item may be retried (also when the item is not found)
     */
    public boolean increaseUploadPermanentErrors() {
        Table metadata = refreshablePlugin.getMetadataTable();
        Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, metadata);
        if (item == null) {
            Log.error(TAG_LOG, () -> "Can't find item with id: " + itemId);
            return false;
        }
        Long current = MediaMetadataUtils.getItemLongValue("upload_permanent_errors", item);
        long errors = (current != null ? current : 0L) + 1;
        MediaMetadataUtils.updateItemValue(item, "upload_permanent_errors", errors, metadata);
        return errors >= MAX_UPLOAD_PERMANENT_ERRORS;
    }
}
