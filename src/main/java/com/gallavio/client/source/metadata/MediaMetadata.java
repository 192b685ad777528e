package com.gallavio.client.source.metadata;

import com.gallavio.storage.Table;

/**
 * The tables of a media source: its items ("digital life") and the device items left out of it.
 */
public abstract class MediaMetadata {

    public abstract Table getMetadataTable();

    public abstract Table getExcludedMetadataTable();

    /**
     * Brings the tables written by an older metadata version (null when none was stored) to the
     * current one.
     */
    public abstract void upgradeMetadata(String fromVersion);
}
