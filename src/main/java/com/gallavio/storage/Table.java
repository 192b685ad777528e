package com.gallavio.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A named table of typed columns (0 string, 1 long, 2 byte array) with one key column. The
 * storing is done by a platform subclass; this class keeps the columns and the observers, which
 * are told of every change once it is stored.
 */
public abstract class Table {

    public static final int TYPE_STRING = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_BYTE_ARRAY = 2;

    /**
     * Bulk operation types: 0 insert, 1 update, 2 delete (by key).
     */
    public class BulkOperation {
        private final int type;
        private final Tuple tuple;
        private final Object deleteKey;

        public BulkOperation(int type, Tuple tuple) {
            this.type = type;
            this.tuple = tuple;
            this.deleteKey = null;
        }

        public BulkOperation(int type, Object deleteKey) {
            this.type = type;
            this.tuple = null;
            this.deleteKey = deleteKey;
        }

        public int getType() {
            return type;
        }

        public Tuple getTuple() {
            return tuple;
        }

        public Object getDeleteKey() {
            return deleteKey;
        }
    }

    public static class BulkOperationException extends Exception {
        public BulkOperationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    protected final String name;
    protected String[] colsName;
    protected int[] colsType;
    protected final int key;
    private final Vector<TableObserver> observers = new Vector<>();

    protected Table(String name, String[] colsName, int[] colsType, int key) {
        this.name = name;
        this.colsName = colsName;
        this.colsType = colsType;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getArity() {
        return colsName.length;
    }

    public String getColName(int index) {
        return colsName[index];
    }

    public int getColIndexOrThrow(String colName) {
        for (int i = 0; i < colsName.length; i++) {
            if (colsName[i].equals(colName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column " + colName + " in table " + name);
    }

    public Tuple createNewRow() {
        return new Tuple(colsName, colsType, key);
    }

    /**
     * A row holding only its key; updating with it writes just the fields set afterwards.
     */
    public Tuple createNewRow(Object key) {
        Tuple tuple = createNewRow();
        tuple.setField(this.key, key);
        return tuple;
    }

    public QueryFilter createQueryFilter() {
        return new QueryFilter();
    }

    public QueryFilter createQueryFilter(Object key) {
        return new QueryFilter(key);
    }

    public void registerObserver(TableObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(TableObserver observer) {
        observers.remove(observer);
    }

    protected List<TableObserver> getObservers() {
        return new ArrayList<>(observers);
    }

    protected void notifyInserted(Tuple tuple) {
        for (TableObserver observer : getObservers()) {
            observer.tupleInserted(tuple);
        }
    }

    protected void notifyUpdated(Tuple tuple) {
        for (TableObserver observer : getObservers()) {
            observer.tupleUpdated(tuple);
        }
    }

    protected void notifyDeleted(Object key) {
        for (TableObserver observer : getObservers()) {
            observer.tupleDeleted(key);
        }
    }

    protected void notifyReset() {
        for (TableObserver observer : getObservers()) {
            observer.tableReset();
        }
    }

    protected void notifyOperationsPerformed(List<BulkOperation> operations) {
        for (TableObserver observer : getObservers()) {
            observer.operationsPerformed(operations);
        }
    }

    public abstract void open() throws IOException;

    public abstract void close() throws IOException;

    public QueryResult query() throws IOException {
        return query((QueryFilter) null);
    }

    public abstract QueryResult query(QueryFilter filter) throws IOException;

    /**
     * Rows ordered by the column at orderCol.
     */
    public abstract QueryResult query(QueryFilter filter, int orderCol, boolean ascending) throws IOException;

    /**
     * At most maxItems rows, in key order (descending unless forward).
     */
    public abstract QueryResult query(QueryFilter filter, Integer maxItems, boolean forward) throws IOException;

    /**
     * A query with the database's own clauses: selection with its arguments, grouping, ordering
     * (orderCols, then orderBy) and limit. projection, filter and every clause may be null.
     */
    public abstract QueryResult query(String[] projection, QueryFilter filter, String selection,
                                      String[] selectionArgs, String groupBy, String having,
                                      int[] orderCols, String orderBy, String limit,
                                      boolean distinct) throws IOException;

    /**
     * Stores the row; a row with no key gets the one the storage assigns.
     */
    public abstract void insert(Tuple tuple) throws IOException;

    public void update(Tuple tuple) throws IOException {
        update(tuple, true);
    }

    /**
     * Writes the defined fields of the row with the tuple's key. With checkOversize, a row too big
     * to be read back is refused.
     */
    public abstract void update(Tuple tuple, boolean checkOversize) throws IOException;

    public abstract void delete(Object key) throws IOException;

    /**
     * Returns the number of rows deleted.
     */
    public abstract int deleteMatching(QueryFilter filter) throws IOException;

    /**
     * Deletes every row.
     */
    public abstract void reset() throws IOException;

    public abstract int getSize() throws IOException;

    /**
     * Applies all the operations, or none of them.
     */
    public abstract void bulkOperations(Vector<BulkOperation> operations) throws IOException, BulkOperationException;

    public abstract void beginTransaction() throws IOException;

    public abstract void setTransactionSuccessful() throws IOException;

    public abstract void endTransaction() throws IOException;
}
