package com.gallavio.storage;

import java.util.Vector;

/**
 * Selects rows of a Table: by key (one or several), by column values, or both (keys and values
 * must then both match). An empty filter selects every row.
 */
public class QueryFilter {

    /**
     * One value condition. The operator codes are 0 equal, 1 not equal, 2 greater, 3 greater or
     * equal, 4 less, 5 less or equal, 6 like, 7 not like, 8 is. Each condition after the first is
     * joined to the ones before it with AND when and is true, with OR otherwise.
     */
    public static class ValueFilter {
        public final int col;
        public final boolean and;
        public final int operator;
        public final Object value;

        ValueFilter(int col, boolean and, int operator, Object value) {
            this.col = col;
            this.and = and;
            this.operator = operator;
            this.value = value;
        }
    }

    private Vector keys;
    private final Vector<ValueFilter> valueFilters = new Vector<>();
    private String[] projection;

    public QueryFilter() {
    }

    public QueryFilter(Object key) {
        keys = new Vector();
        keys.add(key);
    }

    public QueryFilter(Vector keys) {
        this.keys = keys;
    }

    public void addValueFilter(int col, boolean and, int operator, Object value) {
        valueFilters.add(new ValueFilter(col, and, operator, value));
    }

    /**
     * Names the only columns the query reads; the others stay undefined in the tuples returned.
     */
    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    /**
     * Null when the filter does not select by key.
     */
    public Vector getKeys() {
        return keys;
    }

    public Vector<ValueFilter> getValueFilters() {
        return valueFilters;
    }

    public String[] getProjection() {
        return projection;
    }
}
