package com.gallavio.client.controller;

import com.gallavio.client.source.FoldersBusMessage;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells its listener when the folders table changes.
 */
public class FoldersTableEventHandler implements BusMessageHandler {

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
        if (message instanceof FoldersBusMessage && l != null) {
            l.metadataChanged();
        }
    }
}
