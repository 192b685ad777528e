package com.gallavio.sync;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The persistent part of a sync source: its name and sync anchor. RefreshablePluginConfig stores
 * it serialized under the plugin's key.
 */
public class SourceConfig {

    private final String name;
    private final SyncAnchor syncAnchor = new SyncAnchor();

    public SourceConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SyncAnchor getSyncAnchor() {
        return syncAnchor;
    }

    public void serialize(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        syncAnchor.serialize(out);
    }

    /**
     * The stored name is read past; the name given at construction stays.
     */
    public void deserialize(DataInputStream in) throws IOException {
        in.readUTF();
        syncAnchor.deserialize(in);
    }
}
