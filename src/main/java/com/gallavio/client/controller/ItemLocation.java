package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.source.metadata.TranscodingRelation;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

/**
 * Where an item of a playback is: its local id in the metadata table of a refreshable plugin.
 */
public class ItemLocation {

    private static final String TAG_LOG = ItemLocation.class.getSimpleName();

    /**
     * The location of no item: what a playback answers for a position it does not hold.
     */
    public static final ItemLocation NO_ITEM_LOCATION = new ItemLocation(null, null);

    private final Long itemId;
    private final RefreshablePlugin plugin;

    public ItemLocation(Long itemId, RefreshablePlugin plugin) {
        this.itemId = itemId;
        this.plugin = plugin;
    }

    public Long getItemId() {
        return itemId;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return plugin;
    }

    /**
     * The item's row, read from the plugin's metadata table; null for NO_ITEM_LOCATION, for an item
     * that is no longer in the table, or when the table cannot be read.
     */
    public Tuple getTuple() {
        if (itemId == null || plugin == null) {
            return null;
        }
        Table table = plugin.getMetadataTable();
        QueryResult result = null;
        try {
            table.open();
            result = table.query(table.createQueryFilter(itemId));
            return result.hasMoreElements() ? result.nextElement() : null;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot read item " + itemId, e);
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Asks the server for this item's current state and keeps its transcoding status (the item's
     * "status" field) in the {@link TranscodingRelation}. Runs a network call: not on the UI thread.
     * A failure is logged and leaves the stored status as it was.
     */
    public void refreshLocationsFromServer() {
        Tuple tuple = getTuple();
        String guid = tuple != null ? MediaMetadataUtils.getItemGuid(tuple) : null;
        if (guid == null) {
            return;
        }
        try {
            SapiSyncHandler sapiSyncHandler = new SapiSyncHandler(Controller.getInstance().getConfiguration());
            SapiSyncHandler.SingleItem answer = sapiSyncHandler.getItem(guid, null, null, null);
            JSONObject item = answer != null ? answer.item : null;
            if (item != null && item.has("status")) {
                new TranscodingRelation().setTranscodingStatusForGuid(guid, item.getString("status"));
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot refresh item " + guid + " from the server", e);
        }
    }

    /**
     * What is known of the item beyond its row: its transcoding status as last stored.
     */
    public FullItem getFullItem() {
        Tuple tuple = getTuple();
        String guid = tuple != null ? MediaMetadataUtils.getItemGuid(tuple) : null;
        String transcodingStatus = guid != null ? new TranscodingRelation().getTranscodingStatusForGuid(guid) : null;
        return new FullItem(transcodingStatus);
    }

    /**
     * An item's transcoding status ("P" while the transcoded version is being made).
     */
    public static class FullItem {
        private final String transcodingStatus;

        public FullItem(String transcodingStatus) {
            this.transcodingStatus = transcodingStatus;
        }

        public boolean isTranscodingInProgress() {
            return "P".equals(transcodingStatus);
        }
    }

    @Override
    public String toString() {
        return "ItemLocation{" + itemId + " in " + (plugin != null ? plugin.getTag() : null) + "}";
    }
}
