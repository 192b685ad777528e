package com.gallavio.util;

import com.gallavio.storage.Tuple;

public class TupleUtils {

    /**
     * Sets the field of the named column.
     */
    public static void putLong(Tuple tuple, String column, long value) {
        tuple.setField(tuple.getColIndexOrThrow(column), value);
    }
}
