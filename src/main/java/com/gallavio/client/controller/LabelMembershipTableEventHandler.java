package com.gallavio.client.controller;

import com.gallavio.client.source.LabelMembershipBusMessage;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells its listener when the label membership table changes.
 */
public class LabelMembershipTableEventHandler implements BusMessageHandler {

    private volatile MetadataTableBasicUpdater listener;

    public void setListener(MetadataTableBasicUpdater listener) {
        this.listener = listener;
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        MetadataTableBasicUpdater l = listener;
        if (message instanceof LabelMembershipBusMessage && l != null) {
            l.metadataChanged();
        }
    }
}
