/*
 * Keeps an origin metadata table in step with the metadata table it observes. When a metadata row
 * is deleted, the origin row whose metadata id equals that key is deleted too, and when the
 * observed table is reset or dropped the whole origin table is reset. Inserts and updates are
 * ignored, and bulk batches are replayed through the same single-tuple callbacks. Each write opens
 * the origin table and closes it in a finally block, and failures are logged instead of being
 * thrown back to the notifying table.
 */
package com.gallavio.client.source.origin;

import com.gallavio.storage.Table;
import com.gallavio.storage.TableObserver;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * This class is added as TableObserver to the Metadata table of a MediaSourcePlugin
 * to see when the metadata is deleted and, in this case, cascade delete related
 * item in the origin metadata collection
 * 
 *
 */
public class OriginMetadataDeletionProxy implements TableObserver {

    private static final String TAG_LOG = "OriginMetadataDeletionProxy";
    private OriginMetadata originMetadata;

    public OriginMetadataDeletionProxy(OriginMetadata originMetadata) {
        this.originMetadata = originMetadata;
    }

    @Override
    public void tupleInserted(Tuple tuple) {
        // Ignore
    }

    @Override
    public void tupleUpdated(Tuple tuple) {
        // Ignore
    }

    @Override
    public void tupleDeleted(Object key) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Metadata item deleted, removing related origin item if any");
        }
        // The deleted key may arrive as a Long or as a numeric String. Any other type leaves
        // keyLong null, so nothing is deleted. A String that is not a number makes Long.valueOf
        // throw NumberFormatException.
        Long keyLong = null;
        if (key instanceof Long) {
            keyLong = (Long)key;
        } else if (key instanceof String) {
            keyLong = Long.valueOf((String)key);
        }
        if (keyLong != null) {
            Tuple tuple = originMetadata.getItemWithMetadataId(keyLong);
            if (tuple != null) {
                // Delete it
                removeOriginItem(tuple);
            }
        }
    }

    /**
     * The delete uses the origin tuple's own key, not the metadata key passed to tupleDeleted. The
     * table is opened just for this one delete and closed again even when the delete throws.
     */
    private void removeOriginItem(Tuple originTuple) {
        try {
            originMetadata.getTable().open();
            originMetadata.getTable().delete(originTuple.getKey());
            if (Log.isLoggable(3)) {
                Log.trace(TAG_LOG, "Origin item removed for metadata item with key " + originTuple.getKey());
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to remove origin item for key " + originTuple.getKey(), e);
        } finally {
            try {
                originMetadata.getTable().close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    @Override
    public void tableReset() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Table reset");
        }
        resetOriginMetadata();
    }

    @Override
    public void tableDropped() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Table dropped");
        }
        resetOriginMetadata();
    }

    /**
     * Shared by tableReset and tableDropped, so both events empty the origin table in the same
     * way. Errors from close are ignored here.
     */
    private void resetOriginMetadata() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "resetOriginMetadata");
        }
        try {
            originMetadata.getTable().open();
            originMetadata.getTable().reset();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to reset origin metadata", e);
        } finally {
            try {
                originMetadata.getTable().close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public void operationsPerformed(List<Table.BulkOperation> operations) {
        // Operations are applied in list order. Type codes other than 0, 1 and 2 match no case and
        // are skipped without logging.
        for (Table.BulkOperation operation : operations) {
            // 0 = insert, 1 = update, 2 = delete
            switch (operation.getType()) {
                case 0:
                    tupleInserted(operation.getTuple());
                    break;
                case 1:
                    tupleUpdated(operation.getTuple());
                    break;
                case 2:
                    tupleDeleted(operation.getDeleteKey());
                    break;
            }
        }
    }
}
