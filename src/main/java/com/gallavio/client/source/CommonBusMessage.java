package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.bus.BusMessage;

/**
 * One change of a table, as a bus message. Update types: 0 insert, 1 update, 2 delete, 3 reset;
 * a delete has the key and no tuple.
 */
public class CommonBusMessage extends BusMessage {

    private final Table table;
    private final RefreshablePlugin refreshablePlugin;
    private final int updateType;
    private final Tuple tuple;
    private final Object deleteKey;

    public CommonBusMessage(Table table, RefreshablePlugin refreshablePlugin, int updateType, Tuple tuple, Object deleteKey) {
        this.table = table;
        this.refreshablePlugin = refreshablePlugin;
        this.updateType = updateType;
        this.tuple = tuple;
        this.deleteKey = deleteKey;
    }

    public Table getTable() {
        return table;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    public int getUpdateType() {
        return updateType;
    }

    public Tuple getTuple() {
        return tuple;
    }

    public Object getDeleteKey() {
        return deleteKey;
    }
}
