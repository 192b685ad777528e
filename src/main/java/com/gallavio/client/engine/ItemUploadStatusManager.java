/*
 * Picks and runs the status handler for an item's upload-content status, creating a new handler on
 * every call and keeping no state of its own. manageItemUploadStatus maps a status to an illicit
 * or infected handler through getStatusHandler and does nothing for any other value.
 * handleUploadAsyncFailed always builds a fail handler, which also needs the pending-upload
 * repository and plugin manager, and passes it a fixed status.
 */
package com.gallavio.client.engine;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.storage.Table;
import com.gallavio.sync.SyncSource;
import com.gallavio.transfer.upload.PendingUploadRepository;

public class ItemUploadStatusManager {

    public void manageItemUploadStatus(Long itemId,
                                       long itemUploadContentStatus,
                                       Table metadata,
                                       Table contentTable,
                                       SyncSource itemSource) {

        ItemUploadStatusHandler uploadStatusHandler = getStatusHandler(itemUploadContentStatus, metadata, contentTable, itemSource);

        // A null handler means the status needs no action here; for example, status 3 through this
        // path matches no branch and is ignored.
        if(uploadStatusHandler != null) {
            uploadStatusHandler.handleItemUploadStatus(itemId, itemUploadContentStatus);
        }

    }

    public void handleUploadAsyncFailed(Long itemId,
                                        Table metadata,
                                        Table contentTable,
                                        SyncSource itemSource,
                                        PendingUploadRepository pendingUploadRepository ,
                                        RefreshablePluginManager pluginManager) {

        ItemUploadFailStatusHandler uploadStatusHandler = new ItemUploadFailStatusHandler(metadata, contentTable, itemSource, pendingUploadRepository, pluginManager);
        // 3 is the upload content status of a failed async upload
        uploadStatusHandler.handleItemUploadStatus(itemId, 3L);

    }

    /**
     * Returns null for every value except the two listed codes.
     */
    private ItemUploadStatusHandler getStatusHandler(long itemUploadContentStatus,
                                                     Table metadata,
                                                     Table contentTable,
                                                     SyncSource itemSource) {
        // 5: illicit file, 7: infected file
        if(itemUploadContentStatus == 5L) {
            return new ItemUploadIllicitStatusHandler(metadata, contentTable, itemSource);
        }
        else if(itemUploadContentStatus == 7L) {
            return new ItemUploadInfectedStatusHandler(metadata, contentTable, itemSource);
        }
        else{
            return null;
        }
    }

}
