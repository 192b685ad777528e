/*
 * Groups the one-change messages of a single bulk operation on a plugin's metadata table into one
 * bus message, which also names the table and the plugin they share.
 */
package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.util.bus.BusMessage;

import java.util.List;

/**
 * The changes of one bulk operation on a plugin's metadata table, in the order applied.
 */
public class MetadataMultipleOperationsBusMessage extends BusMessage {

    private final Table table;
    private final RefreshablePlugin refreshablePlugin;
    /**
     * The list is kept as passed, not copied, so any later change the caller makes to it shows
     * through getMessages.
     */
    private final List<MetadataBusMessage> messages;

    public MetadataMultipleOperationsBusMessage(Table table, RefreshablePlugin refreshablePlugin, List<MetadataBusMessage> messages) {
        this.table = table;
        this.refreshablePlugin = refreshablePlugin;
        this.messages = messages;
    }

    public Table getTable() {
        return table;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    public List<MetadataBusMessage> getMessages() {
        return messages;
    }
}
