/*
 * Fetches the server-side validation state of uploaded items and records it in the local metadata.
 * call queries the plugin's metadata table on upload_content_status, turns each row's GUID into a
 * Long, and asks the media client for all statuses in one request. For each returned status,
 * handleItem writes the mapped numeric code back to the row, then passes F results and every other
 * non-accepted state to ItemUploadStatusManager. The result is true if at least one item came back
 * as V or A; on error the exception is logged and the flag gathered so far is returned. The query
 * result is closed in the finally block.
 */
package com.gallavio.client.controller;

import com.gallavio.client.engine.ItemUploadStatusManager;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.media.model.ItemValidationStatus;
import com.gallavio.media.sapi.IMediaClient;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContentValidation implements Callable<Boolean> {

    private static final String TAG_LOG = ContentValidation.class.getSimpleName();
    private final RefreshablePlugin refreshablePlugin;
    private final IMediaClient mediaClient;
    private final PendingUploadRepository pendingUploadRepository;
    private final RefreshablePluginManager refreshablePluginManager;

    public ContentValidation(RefreshablePlugin refreshablePlugin, IMediaClient mediaClient, PendingUploadRepository pendingUploadRepository, RefreshablePluginManager refreshablePluginManager) {
        this.refreshablePlugin = refreshablePlugin;
        this.mediaClient = mediaClient;
        this.pendingUploadRepository = pendingUploadRepository;
        this.refreshablePluginManager = refreshablePluginManager;
    }

    @Override
    public Boolean call() throws Exception {
        Table metadataTable = refreshablePlugin.getMetadataTable();

        // Left null when the query fails, so the finally block skips the close.
        QueryResult queryResult = null;
        boolean added = false;

        try {
            // queryItemstoBeValidated returns null on failure, and getIdsList treats null as no
            // rows, so the method then returns false.
            queryResult = queryItemstoBeValidated(metadataTable);

            List<Long> ids = getIdsList(queryResult);
            // No request is sent to the media client when nothing matched.
            if (ids.size() == 0) {
                return false;
            }

            List<ItemValidationStatus> validationsStatus = mediaClient.getValidationStatus(ids);
            // Every status is handled even after one returns true; added only records whether any
            // did.
            for(ItemValidationStatus validation : validationsStatus) {
                if(handleItem(validation)){
                    added = true;
                }
            }

            return added;
        } catch(Exception e) {
            Log.error(TAG_LOG, ()->"Failed to compute items to validate", e);
            return added;
        } finally {
            if(queryResult != null) {
                queryResult.close();
            }
        }
    }

    private List<Long> getIdsList(QueryResult queryResult) {
        List<Long> ids = new ArrayList<>();
        // The null check lets a failed query produce an empty list instead of throwing.
        while (queryResult!=null && queryResult.hasMoreElements()) {
            Tuple tuple = queryResult.nextElement();
            Long itemLong = Long.valueOf(MediaMetadataUtils.getItemGuid(tuple));
            ids.add(itemLong);
        }
        return ids;
    }

    /**
     * Filters on upload_content_status with the values 4 and 8, the codes getNewStatusToSaveIntoDB
     * assigns to V and A. The table is opened before querying, and any exception is logged and
     * turned into a null result.
     */
    private QueryResult queryItemstoBeValidated(Table metadataTable) {
        QueryFilter filter = metadataTable.createQueryFilter();
        filter.addValueFilter(
                metadataTable.getColIndexOrThrow("upload_content_status"), false,
                0,
                4L);
        filter.addValueFilter(
                metadataTable.getColIndexOrThrow("upload_content_status"), false,
                0,
                8L);
        try {
            metadataTable.open();
            return metadataTable.query(filter);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot query items to validate", e);
            return null;
        }
    }

    /**
     * The status code is computed before anything is written, so an unknown status throws before
     * the row changes. The new code is stored before branching. V and A return true with no
     * further handling. For example, C stores 6 and then calls manageItemUploadStatus with 6.
     */
    private boolean handleItem(ItemValidationStatus status) {
        long newUploadContentValueToSaveIntoDB = getNewStatusToSaveIntoDB(status.getStatus());

            Table metadataTable = refreshablePlugin.getMetadataTable();
            Long localItemId = (Long) MediaMetadataUtils.getItemFromGuid(status.getId().longValue(), metadataTable).getKey();
            Table excludedItemsTable = refreshablePlugin.getExcludedMetadataTable();
            SyncSource itemOrigin = refreshablePlugin.getSyncSource();


        updateUploadStatus(localItemId, newUploadContentValueToSaveIntoDB);

        if (status.getStatus().equals("V") || status.getStatus().equals("A")){
            return true;
        }

        ItemUploadStatusManager manager = new ItemUploadStatusManager();
        // F takes the asynchronous-failure path instead of the generic status handling and never
        // counts as added.
        if(status.getStatus().equals("F")){
            //Asynchronous upload failed
            manager.handleUploadAsyncFailed(localItemId, metadataTable, excludedItemsTable, itemOrigin, pendingUploadRepository, refreshablePluginManager);
            return false;
        }

        //Handle upload status
        manager.manageItemUploadStatus(localItemId, newUploadContentValueToSaveIntoDB, metadataTable, excludedItemsTable, itemOrigin);

        return false;
    }

    /**
     * Null or empty and U both map to 2. Any value outside U, V, A, C, I, X and F throws
     * IllegalArgumentException, which call catches, ending the loop early.
     */
    public static long getNewStatusToSaveIntoDB(String status) {
        if (StringUtil.isNullOrEmpty(status)) {
            return 2L;
        } else if ("U".equals(status)) {
            return 2L;
        } else if ("V".equals(status)) {
            return 4L;
        } else if ("A".equals(status)) {
            return 8L;
        } else if ("C".equals(status)) {
            return 6L;
        } else if ("I".equals(status)) {
            return 5L;
        } else if ("X".equals(status)) {
            return 7L;
        } else if ("F".equals(status)) {
            return 3L;
        }
        throw new IllegalArgumentException("Unknown status: " + status);
    }

    /**
     * Builds a row keyed by id with only the status column set and passes it to update. Failures
     * are logged and not rethrown, so handleItem carries on with the status manager even if the
     * write failed.
     */
    private void updateUploadStatus(Long id, long status){
        Table metadataTable = refreshablePlugin.getMetadataTable();
        try{
            metadataTable.open();
            Tuple newRow = metadataTable.createNewRow(id);
            newRow.setField(metadataTable.getColIndexOrThrow("upload_content_status"), status);
            metadataTable.update(newRow);

        } catch (Exception e) {
            Log.error(TAG_LOG, ()->"Cannot update item metadata", e);
        }
    }
}
