package com.gallavio.contacts.sync;

/**
 * The marker of a source's last completed sync.
 */
public interface SyncAnchor {

    void reset();
}
