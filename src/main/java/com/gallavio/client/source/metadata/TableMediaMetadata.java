package com.gallavio.client.source.metadata;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * The two tables of a media source, made through {@link PlatformFactory#createTable}: the items
 * of the digital life, and the device items left out of it. Both have the same columns, so an
 * item moves from one to the other as it is (see {@link MediaMetadataUtils#moveItem}). The key is
 * "id"; the columns every media source has come first, then the source's own.
 */
public abstract class TableMediaMetadata extends MediaMetadata {

    private static final String TAG_LOG = TableMediaMetadata.class.getSimpleName();

    private static final String[] COMMON_COL_NAMES = {
            "id", "guid", "name", "media_type", "mime", "size", "creation_date", "modification_date",
            "item_path", "item_uri", "item_remote_url", "item_etag", "thumbnail_path", "preview_path",
            "native_folder_name", "origin", "owner", "client_properties", "exported", "favorite",
            "synchronized", "dirty", "dirty_content", "deleted", "item_remote_dirty",
            "upload_content_status", "upload_permanent_errors"
    };

    private static final int[] COMMON_COL_TYPES = {
            Table.TYPE_LONG, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING,
            Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG,
            Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING,
            Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_LONG,
            Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG,
            Table.TYPE_LONG, Table.TYPE_LONG
    };

    /** Columns the views and the scanner look items up by. */
    private static final String[] INDEXED_COLS = { "guid", "item_path", "creation_date" };

    private final String metadataTableName;
    private final String excludedMetadataTableName;
    private final String[] colNames;
    private final int[] colTypes;

    private Table metadataTable;
    private Table excludedMetadataTable;

    /**
     * @param ownColNames the source's own columns, after the common ones
     * @param ownColTypes their types
     */
    protected TableMediaMetadata(String metadataTableName, String excludedMetadataTableName,
            String[] ownColNames, int[] ownColTypes) {
        this.metadataTableName = metadataTableName;
        this.excludedMetadataTableName = excludedMetadataTableName;
        colNames = new String[COMMON_COL_NAMES.length + ownColNames.length];
        colTypes = new int[colNames.length];
        System.arraycopy(COMMON_COL_NAMES, 0, colNames, 0, COMMON_COL_NAMES.length);
        System.arraycopy(ownColNames, 0, colNames, COMMON_COL_NAMES.length, ownColNames.length);
        System.arraycopy(COMMON_COL_TYPES, 0, colTypes, 0, COMMON_COL_TYPES.length);
        System.arraycopy(ownColTypes, 0, colTypes, COMMON_COL_TYPES.length, ownColTypes.length);
    }

    @Override
    public synchronized Table getMetadataTable() {
        if (metadataTable == null) {
            metadataTable = createTable(metadataTableName);
        }
        return metadataTable;
    }

    @Override
    public synchronized Table getExcludedMetadataTable() {
        if (excludedMetadataTable == null) {
            excludedMetadataTable = createTable(excludedMetadataTableName);
        }
        return excludedMetadataTable;
    }

    /**
     * Tables of an older version have other columns: they are emptied, and the next scan and
     * refresh fill them anew.
     */
    @Override
    public void upgradeMetadata(String fromVersion) {
        Log.info(TAG_LOG, "Upgrading " + metadataTableName + " from version " + fromVersion);
        resetTable(getMetadataTable());
        resetTable(getExcludedMetadataTable());
    }

    private Table createTable(String name) {
        int[] indexed = new int[INDEXED_COLS.length];
        for (int i = 0; i < INDEXED_COLS.length; i++) {
            indexed[i] = indexOf(INDEXED_COLS[i]);
        }
        return PlatformFactory.createTable(name, colNames, colTypes, indexed, 0, true);
    }

    private int indexOf(String column) {
        for (int i = 0; i < colNames.length; i++) {
            if (colNames[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException(column);
    }

    private static void resetTable(Table table) {
        try {
            table.open();
            table.reset();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot reset table " + table.getName(), e);
        } finally {
            try {
                table.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
