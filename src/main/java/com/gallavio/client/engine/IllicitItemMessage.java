package com.gallavio.client.engine;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent when the server reports that an uploaded item holds content the server does not allow (upload content
 * status 5).
 */
public class IllicitItemMessage extends BusMessage {

    private final String itemName;

    public IllicitItemMessage(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
