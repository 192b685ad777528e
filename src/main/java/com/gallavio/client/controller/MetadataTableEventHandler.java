/*
 * Forwards metadata-change bus messages to the attached updater, but only those that concern this
 * handler's own table. Single and bulk operation messages are matched the same way, by reference
 * identity on the table or on the plugin. Until a listener is set, matching messages are dropped.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.MetadataBusMessage;
import com.gallavio.client.source.MetadataMultipleOperationsBusMessage;
import com.gallavio.storage.Table;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells its listener when the metadata table of a plugin changes (single or bulk operations).
 */
public class MetadataTableEventHandler implements BusMessageHandler {

    private final Table table;
    private final RefreshablePlugin refreshablePlugin;
    /**
     * Volatile because setListener may run on a different thread from receiveMessage; null means
     * there is no one to notify.
     */
    private volatile MetadataTableBasicUpdater listener;

    public MetadataTableEventHandler(Table table, RefreshablePlugin refreshablePlugin) {
        this.table = table;
        this.refreshablePlugin = refreshablePlugin;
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
        boolean concerned = false;
        if (message instanceof MetadataBusMessage) {
            MetadataBusMessage msg = (MetadataBusMessage) message;
            concerned = isOwnTable(msg.getTable(), msg.getRefreshablePlugin());
        } else if (message instanceof MetadataMultipleOperationsBusMessage) {
            MetadataMultipleOperationsBusMessage msg = (MetadataMultipleOperationsBusMessage) message;
            concerned = isOwnTable(msg.getTable(), msg.getRefreshablePlugin());
        }
        // Read once into a local so a concurrent setListener(null) cannot clear it between the
        // null check and the call.
        MetadataTableBasicUpdater l = listener;
        if (concerned && l != null) {
            l.metadataChanged();
        }
    }

    private boolean isOwnTable(Table messageTable, RefreshablePlugin messagePlugin) {
        // A table in the message decides the match on its own, so a different table with the same
        // plugin is not a match; the plugin is compared only when no table is given.
        if (messageTable != null) {
            return messageTable == table;
        }
        return messagePlugin == refreshablePlugin;
    }
}
