package com.gallavio.client.source.family;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent when another member posted an item to the family hub: the item's id in the family
 * plugin's metadata table.
 */
public class FamilyItemAdded extends BusMessage {

    private final Long itemId;

    public FamilyItemAdded(Long itemId) {
        this.itemId = itemId;
    }

    public Long getItemId() {
        return itemId;
    }
}
