package com.gallavio.storage;

import java.util.Enumeration;

/**
 * The rows a Table query found, read one Tuple at a time. Close it when done.
 */
public interface QueryResult extends Enumeration<Tuple> {

    int getCount();

    void close();
}
