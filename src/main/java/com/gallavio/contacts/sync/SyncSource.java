package com.gallavio.contacts.sync;

/**
 * Data that is synced with the server.
 */
public interface SyncSource {

    SourceConfig getConfig();

    SyncAnchor getSyncAnchor();
}
