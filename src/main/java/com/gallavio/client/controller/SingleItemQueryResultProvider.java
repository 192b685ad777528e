package com.gallavio.client.controller;

/**
 * Gives the open-item screen exactly one item: the row itemId of the metadata table of the
 * refreshable plugin refreshablePluginId.
 */
public class SingleItemQueryResultProvider extends QueryResultProvider {

    private final long itemId;
    private final int refreshablePluginId;

    public SingleItemQueryResultProvider(long itemId, int refreshablePluginId) {
        this.itemId = itemId;
        this.refreshablePluginId = refreshablePluginId;
        atItemId(itemId);
        itemIds.add(itemId);
    }

    public SingleItemQueryResultProvider(ItemInfo itemInfo) {
        this(itemInfo.itemId, itemInfo.refreshablePlugin.getId());
    }

}
