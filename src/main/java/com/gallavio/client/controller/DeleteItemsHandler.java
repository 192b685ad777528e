/*
 * Removes a plugin's items in two passes over the same tuples. The first pass collects the server
 * ids of the cloud items and sends them in one request through deleteOnServer. The second pass
 * deletes local files through deleteLocalFile and removes the rows. That single server answer
 * decides for every cloud row at once: all of them stay or all of them go. deleteItems runs the
 * same work on an io thread.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Vector;

/**
 * Deletes items of one refreshable plugin: items in the cloud are moved to the trash on the
 * server ("media", action "delete"), the files of local items are deleted from the device, and
 * the rows leave the plugin's metadata table. A row of a cloud item stays when the server refused
 * the deletion.
 */
public class DeleteItemsHandler {

    private static final String TAG_LOG = DeleteItemsHandler.class.getSimpleName();

    private final RefreshablePlugin refreshablePlugin;
    /**
     * Supplies the configuration and credentials that each server request is built from.
     */
    private final Controller controller;

    public DeleteItemsHandler(RefreshablePlugin refreshablePlugin, Controller controller) {
        this.refreshablePlugin = refreshablePlugin;
        this.controller = controller;
    }

    /**
     * Deletes on the io scheduler and returns at once; failures are logged.
     */
    public void deleteItems(Vector<Long> itemsIds) {
        // There is no completion callback, so a caller cannot tell when the rows are gone; any
        // exception only reaches the RXUtils.LOG_ERROR handler.
        Completable.fromAction(() -> deleteItemsSynchronously(itemsIds))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, RXUtils.LOG_ERROR);
    }

    /**
     * Deletes on the calling thread.
     */
    public void deleteItemsSynchronously(Vector<Long> itemsIds) {
        Table table = refreshablePlugin.getMetadataTable();
        Vector tuples = MediaMetadataUtils.retrieveItemsTuples(itemsIds, table);

        JSONArray remoteGuids = new JSONArray();
        for (Object element : tuples) {
            Tuple tuple = (Tuple) element;
            if (MediaMetadataUtils.isRemoteItem(tuple)) {
                remoteGuids.put(MediaMetadataUtils.getItemGuid(tuple));
            }
        }
        // With no cloud items the server is never called and the outcome counts as success, so
        // local-only items are always removed.
        boolean remoteDeleted = remoteGuids.length() == 0 || deleteOnServer(remoteGuids);

        for (Object element : tuples) {
            Tuple tuple = (Tuple) element;
            // An item that is both remote and local is skipped entirely on refusal, so its local
            // file is kept too.
            if (MediaMetadataUtils.isRemoteItem(tuple) && !remoteDeleted) {
                continue;
            }
            if (MediaMetadataUtils.isLocalItem(tuple)) {
                deleteLocalFile(tuple);
            }
            // The row is removed even when deleting the file failed.
            MediaMetadataUtils.removeItem(tuple.getKey(), table);
        }
    }

    private boolean deleteOnServer(JSONArray guids) {
        try {
            Configuration configuration = controller.getConfiguration();
            SapiHandler sapiHandler = new SapiHandler(configuration, configuration.getCredentialsProvider());
            // The request body has the shape {data: {ids: [guid, ...]}}.
            JSONObject request = new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, new JSONObject().put("ids", guids));
            JSONObject answer = sapiHandler.query("media", "delete", null, null, request, "POST");
            if (SapiResultError.hasError(answer)) {
                Log.error(TAG_LOG, () -> "The server refused to delete the items: " + answer);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot delete the items on the server", e);
            return false;
        }
    }

    private void deleteLocalFile(Tuple tuple) {
        String path = MediaMetadataUtils.getItemPath(tuple);
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A file that is already missing is not an error; a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            Log.error(TAG_LOG, () -> "Cannot delete the local file " + file);
        }
    }
}
