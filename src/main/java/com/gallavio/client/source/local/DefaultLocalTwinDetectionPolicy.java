/*
 * Finds a twin by looking for a row whose name and size equal the file's name and length, and
 * rejects that row when it is already a local item. Uri lookups never find a twin.
 */
package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

public class DefaultLocalTwinDetectionPolicy implements LocalTwinDetectionPolicy {

    private static final String TAG_LOG = "DefaultLocalTwinDetectionPolicy";

    @Override
    public Tuple findTwinForFile(File file, Table table) {
        String[] fieldNames = {"name", "size"};
        // Example: photo.jpg of 2048 bytes is searched as name "photo.jpg" and size 2048, with
        // file.length() boxed as a Long.
        Object[] fieldValues = {file.getName(), file.length()};
        Tuple tuple = MediaMetadataUtils.findItemWithValues(fieldNames, fieldValues, table);
        if (tuple != null) {
            // in this default implementation an item that is already a local item
            // is not considered as twin
            if (!MediaMetadataUtils.isLocalItem(tuple)) {
                return tuple;
            } else {
                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "Found twin item but refers to another file");
                }
            }
        }
        return null;
    }

    @Override
    public Tuple findTwinForUri(Uri uri, Table table) {
        // Always null, so a twin can only be found by file.
        return null;
    }
}
