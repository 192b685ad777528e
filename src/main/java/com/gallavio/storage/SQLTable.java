package com.gallavio.storage;

import java.io.IOException;

/**
 * A Table stored in an SQL database, whose layout can grow.
 */
public abstract class SQLTable extends Table {

    protected SQLTable(String name, String[] colsName, int[] colsType, int key) {
        super(name, colsName, colsType, key);
    }

    /**
     * Adds a column of the given type ("long" or "string"); existing rows get defaultValue.
     */
    public abstract void addColumn(String colName, String type, String defaultValue) throws IOException;
}
