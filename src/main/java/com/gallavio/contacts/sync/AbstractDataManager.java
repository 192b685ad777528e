package com.gallavio.contacts.sync;

/**
 * Reads the items of a source's local store.
 */
public interface AbstractDataManager<E> {

    /**
     * How many items the store holds.
     */
    int getAllCount();
}
