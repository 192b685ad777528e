/*
 * Carries one change of a plugin's metadata table on the bus; unlike the folders and membership
 * messages, which pass null, it also names the plugin.
 */
package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * A change of a plugin's metadata table.
 */
public class MetadataBusMessage extends CommonBusMessage {

    public MetadataBusMessage(Table table, RefreshablePlugin refreshablePlugin, int updateType, Tuple tuple, Object deleteKey) {
        super(table, refreshablePlugin, updateType, tuple, deleteKey);
    }
}
