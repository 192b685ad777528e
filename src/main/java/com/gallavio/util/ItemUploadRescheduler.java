/*
 * Finds the selected items that are not yet on the cloud and queues a manual pending upload for
 * each of them through the controller's repository.
 */
package com.gallavio.util;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;

import io.reactivex.Observable;

import java.util.List;

public class ItemUploadRescheduler {

    private Controller controller;

    public ItemUploadRescheduler(Controller controller) {
        this.controller = controller;
    }

    public boolean hasLocalItems(List<Long> itemsId, RefreshablePlugin plugin) {
        // This is the negation of areOnCloud over the whole id list, checked against the plugin's
        // metadata table.
        return !MediaMetadataUtils.areOnCloud(itemsId, plugin.getMetadataTable());
    }

    public void rescheduleLocalItemUpload(List<Long> selectedItems, RefreshablePlugin plugin) {
        // Each key is looked up in the plugin's metadata table, and tuples already on the cloud
        // are dropped. The rest are inserted as manual uploads tagged with the plugin id. An error
        // goes to RXUtils.LOG_ERROR and ends the stream, so the remaining items are not queued.
        Observable.fromIterable(selectedItems)
                .map(key -> MediaMetadataUtils.retrieveItemTuple(key, plugin.getMetadataTable()))
                .filter(tuple -> !MediaMetadataUtils.isOnCloud(tuple))
                .subscribe(tuple ->
                {
                    PendingUpload manualUpload = PendingUploadFactory.createManualUpload(tuple, plugin.getId(), false);
                    controller.getPendingUploadRepository().insert(manualUpload);
                }, RXUtils.LOG_ERROR);
    }
}
