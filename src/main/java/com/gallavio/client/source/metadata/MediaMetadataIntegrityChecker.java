package com.gallavio.client.source.metadata;

import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * Brings the tables of a media source in line with the device files: a row whose local file
 * ("file://" item_path) is gone no longer stands for a device item.
 */
public class MediaMetadataIntegrityChecker {

    private static final String TAG_LOG = MediaMetadataIntegrityChecker.class.getSimpleName();

    private final MediaMetadata mediaMetadata;

    public MediaMetadataIntegrityChecker(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    /**
     * Items on the cloud lose their local path (they stay as remote items); items only on the
     * device are removed.
     */
    public void checkMetadataIntegrity() {
        Table table = mediaMetadata.getMetadataTable();
        for (Tuple tuple : findItemsWithMissingFile(table)) {
            if (MediaMetadataUtils.isRemoteItem(tuple)) {
                Log.debug(TAG_LOG, "Local file gone, item kept as remote: " + tuple.getKey());
                MediaMetadataUtils.restoreItemToRemote(tuple, table);
            } else {
                Log.debug(TAG_LOG, "Local file gone, removing item: " + tuple.getKey());
                MediaMetadataUtils.removeItem(tuple.getKey(), table);
            }
        }
    }

    /**
     * Excluded items whose file is gone are removed.
     */
    public void checkExcludedMetadataIntegrity() {
        Table table = mediaMetadata.getExcludedMetadataTable();
        for (Tuple tuple : findItemsWithMissingFile(table)) {
            Log.debug(TAG_LOG, "Local file gone, removing excluded item: " + tuple.getKey());
            MediaMetadataUtils.removeItem(tuple.getKey(), table);
        }
    }

    private Vector<Tuple> findItemsWithMissingFile(Table table) {
        Vector<Tuple> missing = new Vector<Tuple>();
        QueryResult result = null;
        try {
            table.open();
            result = table.query();
            while (result.hasMoreElements()) {
                Tuple tuple = result.nextElement();
                String itemPath = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("item_path"));
                if (itemPath != null && itemPath.startsWith("file://")
                        && !new File(MediaMetadataUtils.getItemPath(tuple)).exists()) {
                    missing.add(tuple);
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot check integrity of table " + table.getName(), e);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            try {
                table.close();
            } catch (Exception e) {
                // Ignore
            }
        }
        return missing;
    }
}
