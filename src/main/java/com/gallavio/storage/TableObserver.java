package com.gallavio.storage;

import java.util.List;

/**
 * Told of every change made through a Table it is registered with.
 */
public interface TableObserver {

    void tupleInserted(Tuple tuple);

    void tupleUpdated(Tuple tuple);

    void tupleDeleted(Object key);

    void tableReset();

    void tableDropped();

    /**
     * One call for a whole Table.bulkOperations run, with the operations in the order applied.
     */
    void operationsPerformed(List<Table.BulkOperation> operations);
}
