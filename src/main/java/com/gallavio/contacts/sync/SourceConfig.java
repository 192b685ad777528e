package com.gallavio.contacts.sync;

/**
 * A sync source's settings: its name, the remote URI it syncs with, the sync mode and its anchor.
 */
public class SourceConfig {

    private final String name;
    private final String remoteUri;
    private final int syncMode;
    private final SyncAnchor syncAnchor;

    public SourceConfig(String name, String remoteUri, int syncMode, SyncAnchor syncAnchor) {
        this.name = name;
        this.remoteUri = remoteUri;
        this.syncMode = syncMode;
        this.syncAnchor = syncAnchor;
    }

    public String getName() {
        return name;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public SyncAnchor getSyncAnchor() {
        return syncAnchor;
    }
}
