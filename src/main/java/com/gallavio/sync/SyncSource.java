package com.gallavio.sync;

/**
 * A source of items kept in sync with the server, described by its config.
 */
public interface SyncSource {

    String getName();

    SourceConfig getConfig();
}
