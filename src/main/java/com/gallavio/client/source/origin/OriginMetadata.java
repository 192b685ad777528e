package com.gallavio.client.source.origin;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * What an online origin (Facebook, Dropbox, Instagram) tells about the items of a source that
 * came from it: one row per item, linked to the item's row in the source's metadata table by
 * "metadata_id". The key is "id".
 */
public abstract class OriginMetadata {

    private static final String TAG_LOG = OriginMetadata.class.getSimpleName();

    private final String originName;
    private final Table table;

    /**
     * @param originColumns the origin's own text columns, after "id" and "metadata_id"
     */
    protected OriginMetadata(SourcePlugin sourcePlugin, String originName, String[] originColumns) {
        this.originName = originName;
        String[] names = new String[originColumns.length + 2];
        int[] types = new int[names.length];
        names[0] = "id";
        types[0] = Table.TYPE_LONG;
        names[1] = "metadata_id";
        types[1] = Table.TYPE_LONG;
        for (int i = 0; i < originColumns.length; i++) {
            names[i + 2] = originColumns[i];
            types[i + 2] = Table.TYPE_STRING;
        }
        table = PlatformFactory.createTable(originName + "_" + sourcePlugin.getTag() + "_metadata",
                names, types, new int[] { 1 }, 0, true);
    }

    public String getOriginName() {
        return originName;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The origin row of the metadata item with this id, or null when there is none (or it cannot
     * be read).
     */
    public Tuple getItemWithMetadataId(long metadataId) {
        QueryResult result = null;
        try {
            table.open();
            QueryFilter filter = table.createQueryFilter();
            filter.addValueFilter(table.getColIndexOrThrow("metadata_id"), true, 0, metadataId);
            result = table.query(filter);
            return result.hasMoreElements() ? result.nextElement() : null;
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read " + originName + " item for metadata " + metadataId, e);
            return null;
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
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
