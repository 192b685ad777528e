package com.gallavio.contacts.sync;

/**
 * Runs the sync of one source with the server.
 */
public interface SyncManagerI {

    void sync(SyncSource source, int syncMode, boolean askServerDevInf) throws SyncException;

    void cancel();
}
