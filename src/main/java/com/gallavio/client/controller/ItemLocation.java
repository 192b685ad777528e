package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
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

    @Override
    public String toString() {
        return "ItemLocation{" + itemId + " in " + (plugin != null ? plugin.getTag() : null) + "}";
    }
}
