/*
 * Imports media items from every provider URI of a media source plugin, selecting items either by
 * bucket id or by bucket name. For each URI it asks the platform media utilities for a cursor of
 * matching items, newest-modified first. It then hands that cursor to a provider operations
 * handler built on the controller's pending upload repository. The overall result is true when at
 * least one URI import succeeded, and only then is a single import report sent to the analytics
 * monitor.
 */
package com.gallavio.android.source.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallavio.analytics.Analytics;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.monitor.ImportItemReporter;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.local.ProviderOperationsHandler;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.util.AndroidMediaUtils;
import com.gallavio.util.Log;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MediaProviderImporter {

    private static final String TAG_LOG = "MediaProviderImporter";

    private SourcePlugin sourcePlugin;
    private Controller controller;

    public MediaProviderImporter(SourcePlugin sourcePlugin, Controller controller) {
        this.sourcePlugin = sourcePlugin;
        this.controller = controller;
    }

    public boolean importBucketsWithIds(List<Integer> bucketIdsToScan) {
        // The plugin must be a MediaSourcePlugin or this cast throws; a null or empty URI list
        // returns false and sends no report.
        MediaSourcePlugin mediaSourcePlugin = (MediaSourcePlugin)this.sourcePlugin;
        Vector<Uri> uris = mediaSourcePlugin.getProviderUris();

        if (uris == null || uris.isEmpty()) {
            Log.debug(TAG_LOG, () -> "No media provider found for source: " + sourcePlugin.getTag());
            return false;
        }

        boolean importDone = false;
        for (Uri uri : uris) {
            // Each URI is processed even after an earlier one succeeded, because the call comes
            // before the OR; for example, results false, true, false give true and one report.
            boolean result = handleUriWithIds(uri, bucketIdsToScan);
            importDone = importDone || result;
        }

        if (importDone) {
            reportToMonitor();
        }
        return importDone;
    }

    public boolean importBucketWithNames(Set<String> bucketNamesToScan) {
        MediaSourcePlugin mediaSourcePlugin = (MediaSourcePlugin)this.sourcePlugin;
        Vector<Uri> uris = mediaSourcePlugin.getProviderUris();

        if (uris == null || uris.isEmpty()) {
            Log.debug(TAG_LOG, () -> "No media provider found for source: " + sourcePlugin.getTag());
            return false;
        }

        boolean importDone = false;
        for (Uri uri : uris) {
            boolean result = handleUriWithNames(uri, bucketNamesToScan);
            importDone = importDone || result;
        }

        if (importDone) {
            reportToMonitor();
        }
        return importDone;
    }

    private boolean handleUriWithNames(Uri uri, Set<String> bucketNames) {
        AndroidMediaUtils utils = (AndroidMediaUtils) PlatformFactory.createMediaUtils();
        // DATE_MODIFIED DESC puts the newest items first; a null cursor counts as nothing imported
        // for this URI.
        Cursor cursor = utils.getMediaItemsFromProvider(uri, MediaStore.MediaColumns.DATE_MODIFIED + " DESC", bucketNames);
        if (cursor != null) {
            return handleContentUriCursor(uri, cursor);
        }
        return false;
    }

    private boolean handleUriWithIds(Uri uri, List<Integer> bucketsIds) {
        AndroidMediaUtils utils = (AndroidMediaUtils) PlatformFactory.createMediaUtils();
        Cursor cursor = utils.getMediaItemsFromProvider(uri, MediaStore.MediaColumns.DATE_MODIFIED + " DESC", bucketsIds);
        if (cursor != null) {
            return handleContentUriCursor(uri, cursor);
        }
        return false;
    }

    private boolean handleContentUriCursor(final Uri uri, final Cursor cursor) {
        boolean result = false;
        ProviderOperationsHandler fileOps = new ProviderOperationsHandler(sourcePlugin, controller.getPendingUploadRepository());
        // Any exception from the handler is logged and turned into false. The finally block closes
        // the cursor on both paths, so callers never close it themselves.
        try {
            result = fileOps.handleAddMediaCursor(uri, cursor);
        } catch(Exception e) {
            Log.error(TAG_LOG, () -> "Error while adding media cursor.", e);
            result = false;
        } finally {
            cursor.close();
        }
        return result;
    }

    private void reportToMonitor() {
        // Every report sent from this importer passes false as the first argument.
        new ImportItemReporter(Analytics.monitor).reportImport(false, sourcePlugin);
    }
}
