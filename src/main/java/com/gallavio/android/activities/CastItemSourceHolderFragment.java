package com.gallavio.android.activities;

import com.gallavio.client.controller.ItemLocation;
import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * An item preview fragment that can send its item to the cast device.
 */
public interface CastItemSourceHolderFragment {

    /**
     * Casts the item at the location.
     * @param onlyImage whether only the item's image is to be cast
     */
    void castItem(boolean onlyImage, RefreshablePlugin plugin, ItemLocation itemLocation);
}
