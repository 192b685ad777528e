package com.gallavio.client.engine;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusService;

/**
 * Handles an item the server marked as illicit: it records the status on the item's metadata row
 * and tells the user with an IllicitItemMessage.
 */
public class ItemUploadIllicitStatusHandler extends ItemUploadStatusHandler {

    private static final String TAG_LOG = ItemUploadIllicitStatusHandler.class.getSimpleName();

    public ItemUploadIllicitStatusHandler(Table metadata, Table contentTable, SyncSource itemSource) {
        super(metadata, contentTable, itemSource);
    }

    @Override
    public void handleItemUploadStatus(Long itemId, long itemUploadContentStatus) {
        Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, getMetadata());
        if (item == null) {
            Log.error(TAG_LOG, () -> "Can't find item with id: " + itemId);
            return;
        }
        saveUploadContentStatus(item, itemUploadContentStatus);
        BusService.sendMessage(new IllicitItemMessage(MediaMetadataUtils.getFilename(item)));
    }
}
