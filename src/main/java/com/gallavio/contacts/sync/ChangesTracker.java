package com.gallavio.contacts.sync;

/**
 * Tells whether a source changed locally since its last sync.
 */
public interface ChangesTracker {

    boolean hasChanges();
}
