package com.gallavio.client.engine;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent when the server reports that an uploaded item is infected (upload content
 * status 7).
 */
public class InfectedItemMessage extends BusMessage {

    private final String itemName;

    public InfectedItemMessage(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
