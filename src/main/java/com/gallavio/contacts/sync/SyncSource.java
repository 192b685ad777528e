package com.gallavio.contacts.sync;

import java.util.List;

/**
 * Data that is synced with the server: its items, read and written by their local keys.
 */
public interface SyncSource {

    SourceConfig getConfig();

    SyncAnchor getSyncAnchor();

    /**
     * Every item (a slow sync, or a refresh of the server), or only those changed since the last
     * sync, deleted ones included.
     */
    List<SyncItem> getItems(boolean all);

    /**
     * Stores an item the server sent, and returns its local key.
     */
    String addItem(String content);

    void updateItem(String key, String content);

    void deleteItem(String key);

    /**
     * Removes every item, before a refresh from the server.
     */
    void deleteAllItems();

    /**
     * The sync ended well: the changes sent are no longer changes, and the anchor is kept.
     */
    void endSync();
}
