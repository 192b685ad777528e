package com.gallavio.client.source.metadata;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * The tables of the gallery (pictures and videos): the items of the digital life, and the device
 * items left out of it. Both have the same columns, so an item moves from one to the other as it
 * is (see {@link MediaMetadataUtils#moveItem}). The key is "id".
 */
public class GalleryMetadata extends MediaMetadata {

    private static final String TAG_LOG = GalleryMetadata.class.getSimpleName();

    private static final String METADATA_TABLE_NAME = "gallery_metadata";
    private static final String EXCLUDED_METADATA_TABLE_NAME = "gallery_excluded_metadata";

    private static final String[] COL_NAMES = {
            "id",
            "guid",
            "name",
            "media_type",
            "mime",
            "size",
            "creation_date",
            "modification_date",
            "item_path",
            "item_uri",
            "item_remote_url",
            "item_etag",
            "thumbnail_path",
            "preview_path",
            "thumbnail_aspect_ratio",
            "native_folder_name",
            "origin",
            "owner",
            "duration",
            "exif_width",
            "exif_height",
            "exif_orientation",
            "exif_device_model",
            "exif_device_maker",
            "client_properties",
            "exported",
            "favorite",
            "synchronized",
            "dirty",
            "dirty_content",
            "deleted",
            "item_remote_dirty",
            "upload_content_status",
            "upload_permanent_errors"
    };

    private static final int[] COL_TYPES = {
            Table.TYPE_LONG,   // id
            Table.TYPE_STRING, // guid
            Table.TYPE_STRING, // name
            Table.TYPE_STRING, // media_type
            Table.TYPE_STRING, // mime
            Table.TYPE_LONG,   // size
            Table.TYPE_LONG,   // creation_date
            Table.TYPE_LONG,   // modification_date
            Table.TYPE_STRING, // item_path
            Table.TYPE_STRING, // item_uri
            Table.TYPE_STRING, // item_remote_url
            Table.TYPE_STRING, // item_etag
            Table.TYPE_STRING, // thumbnail_path
            Table.TYPE_STRING, // preview_path
            Table.TYPE_LONG,   // thumbnail_aspect_ratio
            Table.TYPE_STRING, // native_folder_name
            Table.TYPE_STRING, // origin
            Table.TYPE_STRING, // owner
            Table.TYPE_LONG,   // duration
            Table.TYPE_LONG,   // exif_width
            Table.TYPE_LONG,   // exif_height
            Table.TYPE_STRING, // exif_orientation
            Table.TYPE_STRING, // exif_device_model
            Table.TYPE_STRING, // exif_device_maker
            Table.TYPE_STRING, // client_properties
            Table.TYPE_STRING, // exported
            Table.TYPE_LONG,   // favorite
            Table.TYPE_LONG,   // synchronized
            Table.TYPE_LONG,   // dirty
            Table.TYPE_LONG,   // dirty_content
            Table.TYPE_LONG,   // deleted
            Table.TYPE_LONG,   // item_remote_dirty
            Table.TYPE_LONG,   // upload_content_status
            Table.TYPE_LONG    // upload_permanent_errors
    };

    /** Columns the views and the scanner look items up by. */
    private static final String[] INDEXED_COLS = { "guid", "item_path", "creation_date" };

    private Table metadataTable;
    private Table excludedMetadataTable;

    @Override
    public synchronized Table getMetadataTable() {
        if (metadataTable == null) {
            metadataTable = createTable(METADATA_TABLE_NAME);
        }
        return metadataTable;
    }

    @Override
    public synchronized Table getExcludedMetadataTable() {
        if (excludedMetadataTable == null) {
            excludedMetadataTable = createTable(EXCLUDED_METADATA_TABLE_NAME);
        }
        return excludedMetadataTable;
    }

    /**
     * Tables of an older version have other columns: they are emptied, and the next scan and
     * refresh fill them anew.
     */
    @Override
    public void upgradeMetadata(String fromVersion) {
        Log.info(TAG_LOG, "Upgrading gallery metadata from version " + fromVersion);
        resetTable(getMetadataTable());
        resetTable(getExcludedMetadataTable());
    }

    private static Table createTable(String name) {
        int[] indexed = new int[INDEXED_COLS.length];
        for (int i = 0; i < INDEXED_COLS.length; i++) {
            indexed[i] = indexOf(INDEXED_COLS[i]);
        }
        return PlatformFactory.createTable(name, COL_NAMES, COL_TYPES, indexed, 0, true);
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COL_NAMES.length; i++) {
            if (COL_NAMES[i].equals(column)) {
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
