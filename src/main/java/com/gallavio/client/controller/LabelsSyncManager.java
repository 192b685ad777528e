package com.gallavio.client.controller;

import com.gallavio.preferences.Store;

/**
 * The state of the labels' sync with the server: the anchor of the last sync, kept in the store.
 * A reset (on logout) makes the next sync start from scratch.
 */
public class LabelsSyncManager {

    static final String LABELS_SYNC_ANCHOR_KEY = "labels_sync_anchor";

    private final Store store;

    public LabelsSyncManager(Store store) {
        this.store = store;
    }

    public void reset() {
        store.put(LABELS_SYNC_ANCHOR_KEY, 0L);
    }
}
