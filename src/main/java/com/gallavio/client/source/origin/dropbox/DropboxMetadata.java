package com.gallavio.client.source.origin.dropbox;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.origin.OriginMetadata;

/**
 * Dropbox's data on the items imported from it: which of them came from Dropbox.
 */
public class DropboxMetadata extends OriginMetadata {

    public DropboxMetadata(SourcePlugin sourcePlugin) {
        super(sourcePlugin, "dropbox", new String[0]);
    }
}
