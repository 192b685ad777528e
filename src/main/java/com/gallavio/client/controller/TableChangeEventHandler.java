/*
 * Calls its listener's metadataChanged for each bus message of the class it was built with; other
 * messages are ignored, and so is every message while no listener is set.
 */
package com.gallavio.client.controller;

import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells its listener when a table changes, by the bus message of that table.
 */
public class TableChangeEventHandler implements BusMessageHandler {

    private final Class<? extends BusMessage> messageClass;
    private volatile MetadataTableBasicUpdater listener;

    protected TableChangeEventHandler(Class<? extends BusMessage> messageClass) {
        this.messageClass = messageClass;
    }

    public void setListener(MetadataTableBasicUpdater listener) {
        this.listener = listener;
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // The volatile field is read once, so the null check and the call use the same listener
        // even if setListener runs in between.
        MetadataTableBasicUpdater l = listener;
        if (messageClass.isInstance(message) && l != null) {
            l.metadataChanged();
        }
    }
}
