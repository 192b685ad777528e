/*
 * Keeps one server-given status string per video guid in a two-column table, opening and closing
 * the table around each call. A read queries with a filter made from the guid and returns the
 * status of the first row it yields. A write first does that read to choose between updating the
 * row and inserting a new one. Read failures are logged and give null; write failures are logged
 * and the status is not stored.
 */
package com.gallavio.client.source.metadata;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * The transcoding status the server gave for each video, by the video's guid ("P" while the
 * transcoded version is still being made).
 */
public class TranscodingRelation {

    private static final String TAG_LOG = TranscodingRelation.class.getSimpleName();

    private static final String TABLE_NAME = "transcoding_relation";

    private static final String[] COLUMNS = {"guid", "status"};

    private static final int[] TYPES = {Table.TYPE_STRING, Table.TYPE_STRING};

    private final Table table;

    public TranscodingRelation() {
        table = PlatformFactory.createTable(TABLE_NAME, COLUMNS, TYPES, 0);
    }

    /**
     * @return the transcoding status of the video, or null when none is known
     */
    public String getTranscodingStatusForGuid(String guid) {
        try {
            table.open();
            // The result is closed in the inner finally, before the table is closed in the outer
            // one, on both the return path and the exception path.
            QueryResult result = table.query(table.createQueryFilter(guid));
            try {
                if (result.hasMoreElements()) {
                    Tuple tuple = result.nextElement();
                    // Only the first row the query yields is read.
                    return tuple.getStringField(tuple.getColIndexOrThrow("status"));
                }
                return null;
            } finally {
                result.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the transcoding status of " + guid, e);
            // A read failure looks the same to callers as a guid with no stored status.
            return null;
        } finally {
            try {
                table.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stores the transcoding status the server gave for the video.
     */
    public void setTranscodingStatusForGuid(String guid, String status) {
        // This lookup opens and closes the table itself, so it must finish before the table is
        // opened here. A null from a failed read leads to an insert.
        boolean known = getTranscodingStatusForGuid(guid) != null;
        try {
            table.open();
            Tuple tuple = table.createNewRow(guid);
            tuple.setField(tuple.getColIndexOrThrow("status"), status);
            if (known) {
                table.update(tuple);
            } else {
                table.insert(tuple);
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot store the transcoding status of " + guid, e);
        } finally {
            try {
                table.close();
            } catch (IOException ignored) {
            }
        }
    }
}
