/*
 * Keeps the device's labels in step with the server and records when that last happened. sync
 * first sends each local label that is dirty and not deleted, writing back the guid the server
 * returns and clearing dirty. It then fetches the server's labels, storing or updating each one by
 * guid together with its items, and deletes clean, synchronized local labels that the server no
 * longer lists. The anchor is written only after a pass that got the server's labels, and reset
 * sets it to 0. sync is synchronized, so two passes on the same manager never interleave.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.LabelUtils;
import com.gallavio.client.source.Labels;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.preferences.Store;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of the labels' sync with the server: the anchor of the last sync, kept in the store.
 * A reset (on logout) makes the next sync start from scratch.
 * A sync first sends the labels made or changed on the device (dirty, not deleted: "label" save
 * with their items), then takes the server's labels ("label" get): each is stored by its guid
 * with its items, and a label the server no longer has is removed.
 */
public class LabelsSyncManager {

    private static final String TAG_LOG = LabelsSyncManager.class.getSimpleName();

    static final String LABELS_SYNC_ANCHOR_KEY = "labels_sync_anchor";

    private final Store store;

    public LabelsSyncManager(Store store) {
        this.store = store;
    }

    public void reset() {
        store.put(LABELS_SYNC_ANCHOR_KEY, 0L);
    }

    /**
     * Network and table exceptions reach the caller. Sending comes before fetching, so labels
     * saved here already carry their server guid when the server's list is compared with local
     * rows.
     */
    public synchronized void sync(Controller controller) throws Exception {
        Configuration configuration = controller.getConfiguration();
        SapiHandler sapiHandler = new SapiHandler(configuration, configuration.getCredentialsProvider());
        Labels labels = controller.getLabels();
        sendDirtyLabels(sapiHandler, labels);
        JSONObject answer = sapiHandler.query("label", "get", null, null, null, "GET");
        JSONObject data = answer != null ? answer.optJSONObject("data") : null;
        // A missing data object ends the sync without touching local labels or the anchor, so a
        // failed fetch deletes nothing.
        if (data == null) {
            Log.error(TAG_LOG, "No labels from the server: " + answer);
            return;
        }
        storeServerLabels(labels, data.optJSONArray("labels"));
        store.put(LABELS_SYNC_ANCHOR_KEY, System.currentTimeMillis());
    }

    private void sendDirtyLabels(SapiHandler sapiHandler, Labels labels) throws Exception {
        Table table = labels.getTable();
        // IFNULL counts a null deleted column as not deleted.
        for (Tuple row : query(table, "dirty = 1 AND IFNULL(deleted, 0) = 0")) {
            long labelId = ((Number) row.getKey()).longValue();
            String guid = row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("guid"));
            JSONObject label = new JSONObject();
            // A label with no guid is sent without labelid; in both cases the labelid read back
            // from the answer becomes the stored guid.
            if (guid != null && !guid.isEmpty()) {
                label.put("labelid", guid);
            }
            label.put("name", row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("name")));
            JSONArray items = new JSONArray();
            for (String itemGuid : labels.getLabelItemGuids(labelId)) {
                items.put(itemGuid);
            }
            label.put("items", items);
            JSONObject request = new JSONObject();
            request.put("data", label);
            JSONObject answer = sapiHandler.query("label", "save", null, null, request, "POST");
            JSONObject saved = answer != null ? answer.optJSONObject("data") : null;
            // A label the server did not confirm stays dirty and is sent again on the next sync;
            // the loop goes on with the others.
            if (saved == null || !saved.has("labelid")) {
                Log.error(TAG_LOG, "The server did not save label " + labelId + ": " + answer);
                continue;
            }
            // The row is keyed by the existing id, so the update applies to that label.
            Tuple update = table.createNewRow(labelId);
            update.setField(table.getColIndexOrThrow("guid"), saved.optString("labelid"));
            update.setField(table.getColIndexOrThrow("dirty"), 0L);
            update.setField(table.getColIndexOrThrow("synchronized"), 1L);
            table.update(update);
        }
    }

    private void storeServerLabels(Labels labels, JSONArray serverLabels) throws Exception {
        Table table = labels.getTable();
        Set<String> serverGuids = new HashSet<>();
        for (int i = 0; serverLabels != null && i < serverLabels.length(); i++) {
            JSONObject serverLabel = serverLabels.getJSONObject(i);
            String guid = serverLabel.optString("labelid");
            serverGuids.add(guid);
            List<Tuple> stored = query(table, "guid = ?", guid);
            // A label still dirty, such as one whose save failed above, keeps its local version
            // and is not overwritten by the server's; its guid was still added to serverGuids, so
            // it is not deleted below.
            if (!stored.isEmpty() && stored.get(0).getLongField(stored.get(0).getColIndexOrThrow("dirty")) == 1L) {
                continue;
            }
            // Server labels are matched to local rows by guid: an unknown guid gets a new row and
            // is inserted, and a known one reuses the stored key and is updated.
            Tuple row = stored.isEmpty() ? table.createNewRow() : table.createNewRow(stored.get(0).getKey());
            LabelUtils.fillLabelTuple(row, serverLabel);
            row.setField(table.getColIndexOrThrow("synchronized"), 1L);
            if (stored.isEmpty()) {
                table.insert(row);
            } else {
                table.update(row);
            }
            long labelId = ((Number) row.getKey()).longValue();
            labels.setLabelItems(labelId, serverLabel.optJSONArray("items"));
        }
        // Only rows that are already synchronized and clean can be deleted, so a label still dirty
        // is kept even when the server lacks it. For example, if the server lists A and B, a clean
        // synchronized row with guid C is deleted.
        for (Tuple row : query(table, "synchronized = 1 AND dirty = 0")) {
            String guid = row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("guid"));
            if (!serverGuids.contains(guid)) {
                labels.deleteLabel(((Number) row.getKey()).longValue());
            }
        }
    }

    /**
     * Copies every matching row into a list and closes the result even when reading fails, so
     * callers can change the table while they loop over the rows.
     */
    private static List<Tuple> query(Table table, String selection, String... args) throws Exception {
        List<Tuple> rows = new ArrayList<>();
        table.open();
        QueryResult result = table.query(null, null, selection, args, null, null, null, null, null, false);
        try {
            while (result.hasMoreElements()) {
                rows.add(result.nextElement());
            }
        } finally {
            result.close();
        }
        return rows;
    }
}
