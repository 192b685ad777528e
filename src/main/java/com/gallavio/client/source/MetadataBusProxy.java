/*
 * Extends the table-to-bus proxy so that every message is a MetadataBusMessage and bulk changes
 * travel together. Single callbacks go through the inherited handlers and the getBusMessage
 * override. A bulk call instead builds one message per insert, update or delete and sends them all
 * in one MetadataMultipleOperationsBusMessage through Bus.getInstance().
 */
package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.bus.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class handles all operations performed in a Table and creates message
 * representing changes in the Table.
 */
public class MetadataBusProxy extends CommonBusProxy {

    private static final String TAG_LOG = MetadataBusProxy.class.getSimpleName();

    public MetadataBusProxy(RefreshablePlugin refreshablePlugin, Table table) {
        super(refreshablePlugin, table);
    }

    @Override
    public void operationsPerformed(List<Table.BulkOperation> operationList) {
        // Types other than 0, 1 and 2 add nothing, and when no message results nothing is sent;
        // the batch keeps the order of operationList.
        List<MetadataBusMessage> messages = new ArrayList<MetadataBusMessage>();

        for (Table.BulkOperation item : operationList) {
            // Tuple and key are read for every operation, but only inserts and updates pass the
            // tuple, and only deletes pass the key.
            Tuple tuple = item.getTuple();
            Object key = item.getDeleteKey();
            switch (item.getType()) {
                case 0:
                    messages.add(new MetadataBusMessage(table,
                            refreshablePlugin,
                            0,
                            tuple,
                            null));
                    break;

                case 1:
                    messages.add(new MetadataBusMessage(table,
                            refreshablePlugin,
                            1,
                            tuple,
                            null));
                    break;

                case 2:
                    messages.add(new MetadataBusMessage(table,
                            refreshablePlugin,
                            2,
                            null,
                            key));
                    break;
            }
        }

        if (messages.size() > 0) {
            MetadataMultipleOperationsBusMessage busMessage = new MetadataMultipleOperationsBusMessage(table,
                    refreshablePlugin, messages);
            Bus.getInstance().sendMessage(busMessage);
        }
    }

    @Override
    protected String getTagLog() {
        return TAG_LOG;
    }

    /**
     * MetadataBusMessage takes the table before the plugin, the reverse of this method's parameter
     * order.
     */
    @Override
    protected CommonBusMessage getBusMessage(RefreshablePlugin refreshablePlugin, Table table,
                                             int updateType, Tuple tuple, Object deleteKey) {
        return new MetadataBusMessage(table, refreshablePlugin, updateType, tuple, deleteKey);
    }
}
