package com.gallavio.client.controller;

import com.gallavio.storage.Tuple;

import java.util.List;

/**
 * Where a label screen reads the items of its label from.
 */
public interface LabelItemsProvider {

    /**
     * The items of the label, as rows of their source's metadata table. Reads tables: not on the
     * main thread.
     */
    List<Tuple> getItems(long labelId);
}
