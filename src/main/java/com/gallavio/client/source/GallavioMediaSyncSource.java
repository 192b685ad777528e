package com.gallavio.client.source;

import com.gallavio.client.engine.ItemContentUploader;
import com.gallavio.client.engine.ItemMetadataRefresher;
import com.gallavio.storage.Table;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.client.StorageLimit;
import com.gallavio.sync.client.StorageLimitException;

import java.io.File;
import java.util.Locale;

/**
 * The sync source of a media plugin (pictures, videos, music, files): its metadata table, the
 * directory for partial downloads, the file extensions it takes and the local storage limit that
 * downloads must respect. How an item's metadata is fetched again from the server and how an item
 * is sent to it are left to the concrete source.
 */
public abstract class GallavioMediaSyncSource implements SyncSource, ItemMetadataRefresher, ItemContentUploader {

    private final SourceConfig config;
    private final Table metadataTable;
    private final String tempDataDirectory;
    private final String[] supportedExtensions;
    private final StorageLimit storageLimit;

    /**
     * @param supportedExtensions the extensions (without dot) of the files the source takes, or
     *                            null for any file
     * @param storageLimit        the limit checked before a download; null for none
     */
    protected GallavioMediaSyncSource(SourceConfig config, Table metadataTable, String tempDataDirectory,
            String[] supportedExtensions, StorageLimit storageLimit) {
        this.config = config;
        this.metadataTable = metadataTable;
        this.tempDataDirectory = tempDataDirectory;
        this.supportedExtensions = supportedExtensions;
        this.storageLimit = storageLimit;
    }

    @Override
    public String getName() {
        return config.getName();
    }

    @Override
    public SourceConfig getConfig() {
        return config;
    }

    public Table getMetadataTable() {
        return metadataTable;
    }

    public String getTempDataDirectory() {
        return tempDataDirectory;
    }

    /**
     * Null when the source takes files of any extension.
     */
    public String[] getSupportedExtensions() {
        return supportedExtensions;
    }

    /**
     * Whether a file of this name belongs to the source: its extension (compared ignoring case)
     * is one of the supported ones. Every name is supported when the source lists no extensions.
     */
    public boolean isSupportedExtension(String fileName) {
        if (supportedExtensions == null) {
            return true;
        }
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String supported : supportedExtensions) {
            if (supported.toLowerCase(Locale.ROOT).equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that size bytes can be written into directory under the local storage limit.
     *
     * @throws StorageLimitException when the free space left would fall under the limit
     */
    public void grantStorageSpaceFor(long size, String directory) throws StorageLimitException {
        if (storageLimit == null) {
            return;
        }
        File dir = new File(directory);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        long freeSpace = dir != null ? dir.getUsableSpace() : 0L;
        storageLimit.check(freeSpace, size);
    }
}
