package com.gallavio.contacts.sync;

/**
 * A sync source that tracks its local changes.
 */
public interface TrackableSyncSource extends SyncSource {

    ChangesTracker getTracker();
}
