/*
 * Scans a MediaStore collection for rows added or modified after a stored per-URI timestamp,
 * turning them into local operations and pending auto uploads for one media source plugin.
 * Subclasses supply the URI, plugin id, projection and whether new items are accepted. call()
 * reads rows oldest-modified first and dispatches each to new, modified or rename handling. It
 * then inserts the collected uploads in one batch and moves the timestamp to the newest row seen.
 * It returns true when a recent invalid row stopped the scan, and it raises an import trouble when
 * a successfully handled row is over 12 hours old.
 */
package com.gallavio.android.work.media.autoimport.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.gallavio.analytics.Analytics;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.work.media.autoimport.troubleshooting.AutoImportTroubleshootingModel;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.monitor.ImportItemReporter;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.local.SourceDigitalLifeConstraint;
import com.gallavio.client.source.local.SourceExcludedItemsConstraint;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class ImportHandler implements Callable<Boolean> {

    private static final String LOG_TAG = "ImportHandler";

    /**
     * Age, measured from a handled row's date to now, beyond which call() reports an auto-import
     * trouble.
     */
    private final int AUTO_IMPORT_TROUBLE_THRESHOLD_HOURS = 12;

    protected final Context context;
    protected final Controller controller;
    private final PendingUploadRepository pendingUploadRepository;

    public ImportHandler(Context context, Controller controller) {
        this.context = context;
        this.controller = controller;
        this.pendingUploadRepository = PendingUploadRepository.getInstance(context);
    }

    @Override
    public Boolean call() throws Exception {
        // The stored timestamp is in milliseconds while MediaStore dates are in seconds, e.g. 5000
        // ms becomes 5 s for the query.
        int timestamp = (int) (getTimestamp() / 1000);
        // A row qualifies if either date is strictly after the timestamp, so a row exactly at the
        // timestamp is not returned again.
        StringBuilder selection = new StringBuilder()
                .append(MediaStore.Files.FileColumns.DATE_ADDED).append(" > ?").append(" OR ")
                .append(MediaStore.Files.FileColumns.DATE_MODIFIED).append(" > ?");
        String[] selectionArgs = new String[] {
                String.valueOf(timestamp),
                String.valueOf(timestamp)
        };

        boolean isRescheduleRequired = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Ascending DATE_MODIFIED order means a break on an invalid row leaves the
            // later-modified rows for the next run.
            cursor = cr.query(getUri(), getQueryProjection(), selection.toString(), selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC");
            // A null cursor returns false, and the timestamp stays unchanged.
            if (cursor == null) {
                return false;
            }

            List<PendingUpload> pendingUploads = new ArrayList<>();
            // maxProcessed sets the new stored timestamp, and minProcessed tracks the oldest
            // successfully handled row for the trouble check; MAX_VALUE means no row was handled.
            long maxProcessedTimeStamp = 0;
            long minProcessedTimeStamp = Long.MAX_VALUE;
            while (cursor.moveToNext()) {
                // An invalid row younger than forgetOldItemTimeInMillis may still be in progress,
                // so the scan stops and asks for a rerun. An older one is skipped and does not
                // move the timestamp.
                if (isInvalid(cursor)) {
                    Log.info(LOG_TAG, () -> "Found invalid item");
                    if (!isOldItem(cursor)) {
                        Log.info(LOG_TAG, () -> "Item is temporarily invalid -> work will be rescheduled");
                        isRescheduleRequired = true;
                        break;
                    } else {
                        Log.info(LOG_TAG, () -> "Item is old -> skipped");
                        continue; // old - not treat as invalid
                    }
                }

                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));

                // A modification after the timestamp counts as an edit if the row was added
                // earlier, otherwise as a new item. A row selected only by DATE_ADDED is treated
                // as a rename; e.g. timestamp 100, added 150, modified 90 goes to
                // handleRenamedItem.
                if (dateModified > timestamp) {
                    if (dateAdded < dateModified) {
                        if (handleModifiedItem(cursor)) {
                            // Only rows whose handler reports success get a pending upload and
                            // count toward the trouble check.
                            enqueuePendingUpload(cursor, pendingUploads);
                            minProcessedTimeStamp = Math.min(minProcessedTimeStamp, Math.max(dateAdded, dateModified));
                        }
                    } else {
                        if (handleNewItem(cursor)) {
                            enqueuePendingUpload(cursor, pendingUploads);
                            minProcessedTimeStamp = Math.min(minProcessedTimeStamp, Math.max(dateAdded, dateModified));
                        }
                    }
                } else {
                    handleRenamedItem(cursor);
                }

                // Every row that gets here advances maxProcessed, including renames and failed
                // handling, so those rows are not scanned again.
                maxProcessedTimeStamp = Math.max(maxProcessedTimeStamp, Math.max(dateAdded, dateModified));
            }

            // One batch insert after the loop; after a break, the uploads gathered so far are
            // still inserted.
            if (!pendingUploads.isEmpty()) {
                pendingUploadRepository.insertAll(pendingUploads);
            }

            // Zero means no row passed the invalid check, so the stored timestamp is left as it
            // was.
            if (maxProcessedTimeStamp > 0) {
                // When a reschedule is required, step back one second so that items
                // sharing the last processed timestamp are picked up again
                if (isRescheduleRequired) {
                    maxProcessedTimeStamp--;
                }

                long currentTime = System.currentTimeMillis() / 1000;
                // The cap at the current clock keeps a row with a future date from pushing the
                // timestamp ahead; e.g. a max of 2000 s with the clock at 1500 s stores 1500000
                // ms.
                maxProcessedTimeStamp = Math.min(maxProcessedTimeStamp, currentTime);

                final long newTimestamp = maxProcessedTimeStamp * 1000;
                updateTimestamp(newTimestamp);
            }

            if (minProcessedTimeStamp < Long.MAX_VALUE && minProcessedTimeStamp > 0) {
                // Example: an oldest handled row 50000 s old exceeds the 43200 s (12 h) threshold
                // and raises a trouble.
                long elapsedTime = Math.max(System.currentTimeMillis() / 1000 - minProcessedTimeStamp, 0);
                long threshold = TimeUnit.HOURS.toSeconds(AUTO_IMPORT_TROUBLE_THRESHOLD_HOURS);
                if (elapsedTime > threshold) {
                    Log.error(LOG_TAG, () -> String.format("Detected new auto import trouble (elapsedTime=%d, threshold=%d )", elapsedTime, threshold));
                    AutoImportTroubleshootingModel.getInstance().newAutoImportTrouble();
                }
            }

            // True only when the scan broke on a recent invalid row.
            return isRescheduleRequired;
        } finally {
            // Runs on every exit, including exceptions thrown by the query or the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the item's metadata first by its content URI (collection URI plus _ID), then by
     * file path. An empty path or no metadata means no upload is queued, and an oversize item is
     * logged and skipped rather than failing the scan.
     */
    private void enqueuePendingUpload(Cursor c, List<PendingUpload> pendingUploads) {
        String itemFullLocalPath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        String id = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns._ID));

        if (StringUtil.isNullOrEmpty(itemFullLocalPath)) {
            Log.error(LOG_TAG, () -> "Failed to enqueue pending upload. Item path is null or empty");
            return;
        }

        Uri foundItemUri = Uri.withAppendedPath(getUri(), String.valueOf(id));
        Tuple item = MediaMetadataUtils.findItemForLocalUri(foundItemUri, getMediaSourcePlugin().getMetadataTable());
        // Fall back to a lookup by file path
        if (item == null) {
            item = MediaMetadataUtils.findItemForLocalFile(new File(itemFullLocalPath), getMediaSourcePlugin().getMetadataTable());
            if (item == null) {
                Log.error(LOG_TAG, () -> "Failed to enqueue pending upload by path. Cannot find metadata for: " + itemFullLocalPath);
                return;
            }
        }

        try {
            PendingUpload pendingUpload = PendingUploadFactory.createAutoUpload(item, getRefreshablePluginId());
            pendingUploads.add(pendingUpload);
        } catch (ItemIsOversizeException e) {
            Log.error(LOG_TAG, () -> "Item will be skipped due to it's size");
        }
    }

    /**
     * Short-circuits: when new items are unsupported, or this row is rejected, it returns false
     * without calling the local operations handler.
     */
    private boolean handleNewItem(Cursor cursorAtItem) {
        Log.info(LOG_TAG, () -> "Handle new item ");
        return supportsNewItems() && supportsNewItemsFrom(cursorAtItem) && handleNewOrModifiedItem(cursorAtItem, true);
    }

    private boolean handleModifiedItem(Cursor cursorAtItem) {
        Log.info(LOG_TAG, () -> "Handle modifified item ");
        return handleNewOrModifiedItem(cursorAtItem, false);
    }

    /**
     * Looks for a vanished file of equal size in the same folder and passes the old and new files
     * to the rename operation; only result 2 returns true, and call() does not use the result.
     */
    private boolean handleRenamedItem(Cursor cursorAtItem) {
        String itemFullPath = cursorAtItem.getString(cursorAtItem.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        Log.info(LOG_TAG, () -> "Handling renamed item: " + obfuscate(itemFullPath));

        File itemFile = new File(itemFullPath);
        File inferredOldItem = inferOldFile(getMediaSourcePlugin().getMetadataTable(), itemFile);
        if (inferredOldItem != null) {
            try {
                int renameOp = getLocalOperationsHandler().handleRenameOperation(inferredOldItem, itemFile);
                Log.info(LOG_TAG, () -> "Operation result: " + LocalOperationsHandler.toString(renameOp));
                return renameOp == 2;
            } catch (Exception e) {
                Log.error(LOG_TAG, () -> "unable to handle operation", e);
                return false;
            }
        } else {
            Log.info(LOG_TAG, () -> "Can't infer old file");
            return false;
        }
    }

    /**
     * Without new-item support, every change is an edit of the file onto itself. New items are
     * added by path before Android Q and by content URI from Q on, and modified items use
     * add-or-update with both. Result 1 also reports an import, and 1 or 2 counts as success. Any
     * exception yields false, so one bad row does not abort the scan.
     */
    private boolean handleNewOrModifiedItem(Cursor cursorAtItem, boolean isNewItem) {
        String itemFullLocalPath = cursorAtItem.getString(cursorAtItem.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        Log.info(LOG_TAG, () -> "Handling new or modified item: " + obfuscate(itemFullLocalPath));

        String id = cursorAtItem.getString(cursorAtItem.getColumnIndex(MediaStore.Files.FileColumns._ID));
        Log.info(LOG_TAG, () -> "Handling new or modified id: " + id);

        Uri foundItemUri = Uri.withAppendedPath(getUri(), String.valueOf(id));
        Log.info(LOG_TAG, () -> "Handling new or modified itemUri: " + foundItemUri);

        try {
            int operation;
            if (!supportsNewItems()) {
                operation  = getLocalOperationsHandler().handleEditOperation(new File(itemFullLocalPath), new File(itemFullLocalPath));
            }
            else if (isNewItem) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    operation = getLocalOperationsHandler().handleAddOperation(new File(itemFullLocalPath));
                } else {
                    operation = getLocalOperationsHandler().handleAddOperation(foundItemUri);
                }
            } else {
                operation = getLocalOperationsHandler().handleAddOrUpdateOperation(new File(itemFullLocalPath), foundItemUri);
            }
            final int finalOperation = operation;
            Log.info(LOG_TAG, () -> "Operation result: " + LocalOperationsHandler.toString(finalOperation));

            if (finalOperation == 1) {
                reportNewAutoImport();
            }

            return finalOperation == 1
                        || finalOperation == 2;
        } catch (Exception e) {
            Log.error(LOG_TAG, () -> "unable to handle operation", e);
            return false;
        }
    }

    private MediaSourcePlugin getMediaSourcePlugin() {
        // Casts the plugin registered under getRefreshablePluginId() to MediaSourcePlugin.
        return (MediaSourcePlugin) controller.getRefreshablePluginManager().getSourcePlugin(getRefreshablePluginId());
    }

    /**
     * Builds a new handler on each call from the plugin's metadata and detection policies; the
     * digital-life constraint receives true when new items are unsupported.
     */
    private LocalOperationsHandler getLocalOperationsHandler() {
        MediaSourcePlugin mediaSourcePlugin = getMediaSourcePlugin();
        return new LocalOperationsHandler(
                mediaSourcePlugin.getMediaMetadata(),
                mediaSourcePlugin,
                mediaSourcePlugin.getSourceLocalTwinDetectionPolicy(),
                mediaSourcePlugin.getSourceLocalUpdateDetectionPolicy(),
                new SourceDigitalLifeConstraint(mediaSourcePlugin, !supportsNewItems(), Controller.getInstance().getContentResolverHelper()),
                new SourceExcludedItemsConstraint(mediaSourcePlugin, Controller.getInstance().getContentResolverHelper()));
    }

    /**
     * Selects metadata rows whose item_path contains the parent folder and whose size equals the
     * current file's length. It returns the first such path that no longer exists on disk, taken
     * as the file's name before the rename, or null when nothing matches or the query fails.
     * Single quotes in the folder are doubled to keep the SQL literal intact.
     */
    protected File inferOldFile(Table table, File currentItemFile) {
        String parent = currentItemFile.getParent();
        StringBuilder selection = new StringBuilder();
        selection.append("item_path")
                .append(" LIKE '%").append(parent == null ? null : parent.replace("'", "''")).append("%'")
                .append(" AND ").append("size").append(" = ").append(currentItemFile.length());

        QueryResult metadata = null;
        try {
            table.open();
            metadata = table.query(
                    new String[] {
                            "item_path"
                    },
                    null, selection.toString(),
                    null, null,
                    null, null,
                    null, null, true);

            while (metadata.hasMoreElements()) {
                Tuple item = metadata.nextElement();
                String itemPath = MediaMetadataUtils.getItemPath(item);
                if (itemPath != null) {
                    File f = new File(itemPath);
                    if (!f.exists()) {
                        return f;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, () -> "Failed to infer old file name", e);
        } finally {
            if (metadata != null) {
                metadata.close();
            }
        }

        return null;
    }

    /**
     * Default rule, overridable by subclasses: a zero size or a missing path makes the row
     * invalid.
     */
    protected boolean isInvalid(Cursor c) {
        long size = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        String localPath = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        boolean isInvalid = size == 0 || localPath == null;
        if (isInvalid) {
            Log.debug(LOG_TAG, () -> "Item \"" + obfuscate(localPath) + "\" not valid");
        }
        return isInvalid;
    }

    private boolean isOldItem(Cursor cursor) {
        // DATE_ADDED is in seconds, so it is scaled to compare with the millisecond clock; e.g. a
        // row added 90 s ago exceeds the default 60000 ms and counts as old.
        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
        return (System.currentTimeMillis() - dateAdded) > forgetOldItemTimeInMillis();
    }

    /**
     * Window during which an invalid row stops the scan instead of being skipped; subclasses may
     * widen it.
     */
    protected long forgetOldItemTimeInMillis() {
        return TimeUnit.MINUTES.toMillis(1);
    }

    private String obfuscate(String itemFullLocalPath) {
        try {
            return "***" + itemFullLocalPath.substring(itemFullLocalPath.lastIndexOf(File.separatorChar));
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Per-URI millisecond timestamp held by the controller's watch folder handler, the same entry
     * AutoImportScheduler initialises and resets.
     */
    protected long getTimestamp() {
        return controller.getWatchFolderHandler().getTimestampForUri(getUri().toString());
    }

    protected void updateTimestamp(long newTimestamp) {
        controller.getWatchFolderHandler().updateTimestampForUri(getUri().toString(), newTimestamp);
    }

    private void reportNewAutoImport() {
        // Called only for operation result 1, reporting against this handler's media source
        // plugin.
        ImportItemReporter importItemReporter = new ImportItemReporter(Analytics.monitor);
        importItemReporter.reportImport(false, getMediaSourcePlugin());
    }

    /**
     * getUri also keys the stored timestamp and, with _ID, forms each item's content URI.
     */
    protected abstract Uri getUri();
    protected abstract int getRefreshablePluginId();
    protected abstract String[] getQueryProjection();
    protected abstract boolean supportsNewItems();
    /**
     * Consulted per row, and only after supportsNewItems() returned true.
     */
    protected abstract boolean supportsNewItemsFrom(Cursor derivedCursor);
}
