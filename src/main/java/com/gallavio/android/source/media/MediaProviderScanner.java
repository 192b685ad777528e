/*
 * Walks the rows each media provider returns and passes every item that is still on the device to
 * handleLocalFile. It gets the provider URIs from the MediaSourcePlugin and opens one cursor per
 * provider, newest date_modified first. It then reads the cursors in turn, one row from each per
 * pass, so items from different providers are mixed. Exhausted cursors are closed as it goes, and
 * any left open are closed when the method ends. It reports true once at least one provider has
 * returned a row.
 */
package com.gallavio.android.source.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.scanner.AbstractMediaScanner;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.util.AndroidMediaUtils;
import com.gallavio.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * It scans a media provider, searching for the new items and processing them
 */
public class MediaProviderScanner extends AbstractMediaScanner {

    private static final String TAG_LOG = "MediaProviderScanner";

    /**
     * Stays null unless the constructor is asked for auto-upload buckets only, and is passed
     * unchanged to every provider query.
     */
    private List<Integer> bucketIds;

    public MediaProviderScanner(SourcePlugin sourcePlugin, LocalOperationsHandler localOperationHandler,
            Controller controller, boolean scanAutoUploadBucketsOnly) {
        super(sourcePlugin, localOperationHandler, controller);
        if (scanAutoUploadBucketsOnly) {
            bucketIds = controller.getWatchFolderHandler().getAutoUploadBucketIds();
        }
    }

    /**
     * Scan the media provider.
     * @return true if new items has been found, false otherwise
     */
    @Override
    protected boolean scanFilesInternal() {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "scanFilesInternal");
        }

        // The cast means this scanner works only with a MediaSourcePlugin. A null or empty list
        // leaves nothing to scan, so the method reports no new data.
        Vector<Uri> providerUris = ((MediaSourcePlugin)sourcePlugin).getProviderUris();
        if(providerUris == null || providerUris.isEmpty()) {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "No media provider found for source: " + sourcePlugin.getTag());
            }
            return false;
        }

        String deviceModel = PlatformFactory.createDeviceInfo().getDeviceModel();
        // Scanning stops here when the device model equals this value, ignoring case, as the debug
        // message below states.
        if("ADR6300".equalsIgnoreCase(deviceModel)) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Cannot scan media provider on HTC Incredible");
            }
            return false;
        }

        AndroidMediaUtils mediaUtils = (AndroidMediaUtils) PlatformFactory.createMediaUtils();

        boolean newDataExists = false;

        String path;
        long id;

        List<Cursor> cursors = new ArrayList<Cursor>();
        // Records which provider each cursor came from, so an item's content URI can be built from
        // that provider URI plus the row's _ID.
        Map<Cursor, Uri> uriByCursor = new HashMap<Cursor, Uri>();
        try {

            // First, collect the Cursor indicating the changed items from MediaProvider.
            for (Uri providerUri : providerUris) {

                Cursor cursor = mediaUtils.getMediaItemsFromProvider(providerUri, "date_modified DESC", bucketIds);

                // moveToFirst both checks for rows and puts the cursor on the first one. Empty
                // cursors are closed at once and never join the list, so every listed cursor
                // starts on a valid row.
                if(cursor == null || (!cursor.moveToFirst())) {
                    if(cursor != null) {
                        cursor.close();
                    }
                    continue;
                }
                cursors.add(cursor);
                uriByCursor.put(cursor, providerUri);
                // This only means some provider returned a row, not that any item was accepted by
                // handleLocalFile.
                newDataExists = true;
            }

            // Each pass reads the current row of every open cursor and then advances it. For
            // example, provider A with rows A1..A3 and provider B with row B1 are read as A1, B1,
            // A2, A3. If no cursor was collected, one empty pass runs and the loop ends.
            do {
                // if there is at least one item => process all the items looping through the cursors
                List<Cursor> endedCursors = new ArrayList<Cursor>();
                for (Cursor cursor : cursors) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    if (path != null) {
                        File f = new File(path);
                        // A row is handled if its file exists on disk or its content URI is
                        // reported as a local file. Rows with a null path are skipped, but their
                        // cursor is still advanced below.
                        if (f.exists() || mediaUtils.isUriToLocalFile(
                                ContentUris.withAppendedId(uriByCursor.get(cursor), id))) {
                            handleLocalFile(f, ContentUris.withAppendedId(uriByCursor.get(cursor), id));
                        }
                    }
                    if (!cursor.moveToNext()) {
                        endedCursors.add(cursor);
                    }
                }
                // close the exhausted cursors, and remove them
                // from the list
                for (Cursor cursor : endedCursors) {
                    cursor.close();
                    cursors.remove(cursor);
                }
            } while (!cursors.isEmpty());
        } finally {
            // if there are still opened cursors (something went wrong) => close'em all
            for (Cursor cursor : cursors) {
                cursor.close();
            }
        }

        return newDataExists;
    }

}
