/*
 * Observes a table and turns each change into a message posted on the bus service. Each callback
 * builds its message through getBusMessage with an update type code: 0 for insert, 1 for update, 2
 * for delete (with the key instead of a tuple) and 3 for reset. A dropped table is only logged.
 * Bulk operations are split into single callbacks, so each sends its own message; subclasses
 * override getBusMessage and getTagLog to supply the message type and log tag.
 */
package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.TableObserver;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

import java.util.List;

/**
 *
 * This class handles all operations performed in a Table and creates message
 * representing changes in the Table.
 */
public class CommonBusProxy implements TableObserver {

    private static final String TAG_LOG = "CommonBusProxy";

    protected RefreshablePlugin refreshablePlugin;
    protected Table table;


    public CommonBusProxy(RefreshablePlugin refreshablePlugin, Table table) {
        this.refreshablePlugin = refreshablePlugin;
        this.table = table;
    }

    public void tupleInserted(Tuple tuple) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(getTagLog(), "Tuple inserted");
        }

        BusMessage message = (BusMessage) getBusMessage(refreshablePlugin,
                table, 0, tuple, null);

        BusService.sendMessage(message);
    }

    public void tupleUpdated(Tuple tuple) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(getTagLog(), "Tuple updated");
        }

        BusMessage message = (BusMessage) getBusMessage(refreshablePlugin,
                table, 1, tuple, null);

        BusService.sendMessage(message);
    }

    public void tupleDeleted(Object key) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(getTagLog(), "Tuple deleted");
        }

        BusMessage message = (BusMessage) getBusMessage(refreshablePlugin,
                table,  2, null, key);

        BusService.sendMessage(message);
    }

    public void tableReset() {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(getTagLog(), "Table reset");
        }

        BusMessage message = (BusMessage) getBusMessage(refreshablePlugin,
                table,  3, null, null);

        BusService.sendMessage(message);
    }

    public void tableDropped() {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(getTagLog(), "Table dropped");
        }
    }

    /**
     * Types outside 0 to 2 are ignored, so a bulk list never produces a reset message; messages go
     * out in list order.
     */
    public void operationsPerformed(List<Table.BulkOperation> operationList) {
        for (Table.BulkOperation item : operationList) {
            switch (item.getType()) {
                case 0:
                    tupleInserted(item.getTuple());
                    break;
                case 1:
                    tupleUpdated(item.getTuple());
                    break;
                case 2:
                    tupleDeleted(item.getDeleteKey());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subclasses override this so their trace lines carry their own tag.
     */
    protected String getTagLog() {
        return TAG_LOG;
    }

    /**
     * Hook for subclasses. Callers cast the result to BusMessage before sending, so an override
     * must return a CommonBusMessage that is also a BusMessage.
     */
    protected CommonBusMessage getBusMessage(RefreshablePlugin refreshablePlugin,
                                             Table table, int updateType, Tuple tuple, Object deleteKey) {
        return null;
    }
}
