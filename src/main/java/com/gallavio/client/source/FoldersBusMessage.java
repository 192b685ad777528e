package com.gallavio.client.source;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * Tells that the folders table changed: a folder stored or updated (with its tuple) or deleted
 * (with its key).
 */
public class FoldersBusMessage extends CommonBusMessage {

    public FoldersBusMessage(Table table, int updateType, Tuple tuple, Object deleteKey) {
        super(table, null, updateType, tuple, deleteKey);
    }
}
