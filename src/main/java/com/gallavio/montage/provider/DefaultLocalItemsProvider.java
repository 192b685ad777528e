package com.gallavio.montage.provider;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.storage.Tuple;

/**
 * Reads montage items from the device's metadata tables (rows of local items).
 */
public class DefaultLocalItemsProvider {

    private final RefreshablePlugin refreshablePlugin;

    public DefaultLocalItemsProvider(RefreshablePlugin refreshablePlugin) {
        this.refreshablePlugin = refreshablePlugin;
    }

    /**
     * The row of the item with the given remote id (guid) in this provider's source, if it has one.
     */
    public Optional<Tuple> getItem(String itemGuid) {
        return Optional.ofNullable(MediaMetadataUtils.getItemFromGuid(itemGuid, refreshablePlugin.getMetadataTable()));
    }

    /**
     * The row of the item with the given local id in the given source, if it has one.
     */
    public Optional<Tuple> getItem(Long itemId, RefreshablePlugin itemsPlugin) {
        return Optional.ofNullable(MediaMetadataUtils.retrieveItemTuple(itemId, itemsPlugin.getMetadataTable()));
    }
}
