/*
 * Holds one row as parallel arrays of column names, type codes, values and a defined flag per
 * column; values and flags are sized by the name array given at construction. setField stores a
 * value and marks its column defined. The strict getters throw IllegalStateException for a column
 * never set, while the OrNull and OrDefault variants fall back instead. Column lookups scan the
 * names in order, so getColIndexOrThrow turns a name into the index every other accessor takes.
 */
package com.gallavio.storage;

/**
 * One row of a Table. A field never set (or read as NULL) is undefined; an update writes only the
 * defined fields. The key is the field in the table's key column.
 */
public class Tuple {

    private final String[] colsName;
    private final int[] colsType;
    private final int keyIndex;
    private final Object[] fields;
    /**
     * Kept apart from fields so that a column never set differs from one holding a value; every
     * slot starts false.
     */
    private final boolean[] defined;

    public Tuple(String[] colsName, int[] colsType, int keyIndex) {
        this.colsName = colsName;
        this.colsType = colsType;
        this.keyIndex = keyIndex;
        this.fields = new Object[colsName.length];
        this.defined = new boolean[colsName.length];
    }

    public Object getKey() {
        return fields[keyIndex];
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getArity() {
        return colsName.length;
    }

    public String getColName(int index) {
        return colsName[index];
    }

    public int getColType(int index) {
        return colsType[index];
    }

    public boolean containsColumn(String name) {
        for (String colName : colsName) {
            if (colName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public int getColIndexOrThrow(String name) {
        for (int i = 0; i < colsName.length; i++) {
            if (colsName[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column: " + name);
    }

    public void setField(int index, Object value) {
        fields[index] = value;
        defined[index] = true;
    }

    public boolean isUndefined(int index) {
        return !defined[index];
    }

    public Object getField(int index) {
        return fields[index];
    }

    public String getStringField(int index) {
        checkDefined(index);
        return (String) fields[index];
    }

    public String getStringFieldOrNullIfUndefined(int index) {
        return defined[index] ? (String) fields[index] : null;
    }

    public long getLongField(int index) {
        checkDefined(index);
        // Any Number is accepted and widened or narrowed by longValue, so an Integer 5 gives 5L
        // and a Double 2.9 gives 2L; a value that is not a Number throws ClassCastException.
        return ((Number) fields[index]).longValue();
    }

    public Long getLongFieldOrNullIfUndefined(int index) {
        // Gives null both for a column never set and for one set to null.
        return defined[index] && fields[index] != null ? ((Number) fields[index]).longValue() : null;
    }

    public long getLongFieldOrDefault(int index, long defaultValue) {
        // For example, an undefined column read with default 0 returns 0 instead of throwing.
        Long value = getLongFieldOrNullIfUndefined(index);
        return value != null ? value : defaultValue;
    }

    private void checkDefined(int index) {
        if (!defined[index]) {
            throw new IllegalStateException("Undefined field: " + colsName[index]);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colsName.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // A column never set prints as in "id=7, name=<undefined>", so it stays apart from one
            // set to null.
            sb.append(colsName[i]).append('=').append(defined[i] ? fields[i] : "<undefined>");
        }
        return sb.toString();
    }
}
