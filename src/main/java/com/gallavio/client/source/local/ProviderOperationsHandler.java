/*
 * Imports the rows of a media provider cursor into a source plugin's metadata table in pages,
 * deletes the matching rows from its excluded table, and queues a low-priority upload for each row
 * added. handleAddMediaCursor turns the cursor into Entry objects, groups them into pages of
 * IMPORT_PAGE_SIZE and runs addPage on each page in turn. addPage compares the page with the
 * entries already in both tables, builds bulk add and delete operations, applies them in one
 * transaction opened on the metadata table, and then schedules uploads. isLegacyStorageEnabled
 * decides, both when reading the cursor and when filling new rows, whether items are handled by
 * file path or by content Uri. Entry.equals decides which items count as already imported.
 */
package com.gallavio.client.source.local;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.util.JavaUtils;
import com.gallavio.util.Log;
import com.gallavio.util.SetUtils;
import com.gallavio.util.rx.RxCursors;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

public class ProviderOperationsHandler {

    private final static String TAG_LOG = "ProviderOperationsHandler";
    /**
     * Number of provider entries per page. For example, 450 rows give pages of 200, 200 and 50,
     * and each page is compared, written and uploaded on its own.
     */
    private final static int IMPORT_PAGE_SIZE = 200;

    private LocalItemMetadataFiller localMetadataFiller;
    private RefreshablePlugin sourcePlugin;
    private PendingUploadRepository pendingUploadRepository;

    public ProviderOperationsHandler(RefreshablePlugin sourcePlugin,
                                     PendingUploadRepository pendingUploadRepository) {
        this.sourcePlugin = sourcePlugin;
        // The plugin is cast to LocalItemMetadataFiller, so a plugin passed here that does not
        // implement that interface makes construction fail with a ClassCastException.
        this.localMetadataFiller = (LocalItemMetadataFiller) sourcePlugin;
        this.pendingUploadRepository = pendingUploadRepository;
    }

    // For each emitted page do the import
    public boolean handleAddMediaCursor(Uri contentUri, Cursor cursor) {
        // Blocks the calling thread until every page is processed. The result is true if at least
        // one page added a row, and an exception thrown by addPage ends the stream and surfaces
        // from blockingGet.
        return this.getEntriesFromProvider(contentUri, cursor)
                .buffer(IMPORT_PAGE_SIZE)
                .serialize()                                             // Ensure page import is done serially
                .map(this::addPage)
                .reduce(false, (acc, next) -> acc || next)  // True if any of the imports are true
                .blockingGet();
    }

    private boolean addPage(List<Entry> items) throws Exception {
        Log.debug(TAG_LOG, "Importing item page of size: " + items.size());

        // Copying the page into a set drops entries that are equal to each other under
        // Entry.equals.
        Set<Entry> fileList = new HashSet<>(items);

        // A failed read of the metadata table ends the import of the page with its error.
        Set<Entry> itemsFromMetadataTable =
                getEntriesFromMetadata(sourcePlugin.getMetadataTable());
        // The excluded table read is wrapped in supplyOrDefault with an empty set as the default.
        // Its entries only decide which rows are deleted from that table.
        Set<Entry> itemsFromExcundedTable =
                JavaUtils.supplyOrDefault(() -> getEntriesFromMetadata(sourcePlugin.getExcludedMetadataTable()), new HashSet<>());

        // Page entries with no equal metadata entry become new rows. Excluded entries equal to a
        // page entry are deleted, so an item leaves the excluded items in the same transaction
        // that imports it.
        Set<Entry> itemsToAdd = SetUtils.subtraction(fileList, itemsFromMetadataTable);
        Set<Entry> itemsToRemove = SetUtils.intersection(itemsFromExcundedTable, fileList);

        Table metaTable = sourcePlugin.getMetadataTable();
        Table excludedTable = sourcePlugin.getExcludedMetadataTable();

        // Both operation lists are built before the transaction opens, so the filler reads each
        // item's metadata outside it.
        Vector<Table.BulkOperation> addEntryOperations = this.computeAddBulkOperations(itemsToAdd, metaTable);
        Log.debug(TAG_LOG, "Items to be added added to metadata: " + itemsToAdd.size());
        Vector<Table.BulkOperation> deleteItemsOperations = this.computeDeleteBulkOperations(itemsToRemove, excludedTable);
        Log.debug(TAG_LOG, "Items to be removed from excluded: " + itemsToRemove.size());

        // Transaction to apply changes in metadata and excluded tables
        try {
            // Both tables change in one transaction, opened on the metadata table. An error from
            // endTransaction is passed on.
            metaTable.beginTransaction();

            // Both writes sit between beginTransaction and setTransactionSuccessful, so if either
            // write throws, the transaction ends without being marked successful.
            metaTable.bulkOperations(addEntryOperations);
            excludedTable.bulkOperations(deleteItemsOperations);

            metaTable.setTransactionSuccessful();
        } finally {
            try {
                metaTable.endTransaction();
            } catch (Exception e) {
                throw e;
            }
        }

        // Uploads are scheduled only after endTransaction returns without an exception, and they
        // use the same tuples that were written.
        this.scheduleUploads(addEntryOperations);

        // A page counts as a change only if at least one add operation was built. Deletions from
        // the excluded table alone return false.
        return addEntryOperations.size() > 0;
    }

    /**
     * Builds one low-priority upload per added tuple, tagged with the plugin id. An item that is
     * too large is logged and left out, and the rest are inserted in one call.
     */
    private void scheduleUploads(Vector<Table.BulkOperation> addEntryOperations) {
        Set<PendingUpload> uploads = new HashSet<>();
        for (Table.BulkOperation op : addEntryOperations) {
            try {
                uploads.add(PendingUploadFactory.createLowPriorityUpload(
                        op.getTuple(),
                        sourcePlugin.getId()
                ));
            } catch (ItemIsOversizeException e) {
                Log.error(TAG_LOG, () -> "Item will be skipped due to it's size");
            }
        }

        this.pendingUploadRepository.insertAll(uploads);
    }

    @NonNull
    private Vector<Table.BulkOperation> computeDeleteBulkOperations(Set<Entry> entriessToDelete, Table excludedTable) {
        Vector<Table.BulkOperation> deleteItemsOperations = new Vector<>();
        for (Entry entry : entriessToDelete) {
            try {
                // 2: delete operation
                deleteItemsOperations.add(excludedTable.new BulkOperation(2, entry.getMetadataID()));
            } catch (Exception e) {
                // Ignore item if there is an error with the path
                Log.error(TAG_LOG, "Failed to import item to excluded with path: " + entry.getPath());
            }
        }

        return deleteItemsOperations;
    }

    @NonNull
    private Vector<Table.BulkOperation> computeAddBulkOperations(Set<Entry> entriesToAdd, Table metaTable) {
        Vector<Table.BulkOperation> addEntryOperations = new Vector<>();
        for (Entry newEntry : entriesToAdd) {
            try {
                if (this.isLegacyStorageEnabled()) {
                    this.addToOperationsAsFile(metaTable, addEntryOperations, newEntry);
                } else {
                    if (newEntry.getItemUri() != null) {
                        this.addToOperationsAsUri(metaTable, addEntryOperations, newEntry);
                    }
                }
            } catch (Exception e) {
                // Ignore item if there is an error with the path
                Log.error(TAG_LOG, "Failed to import item to metadata with path: " + newEntry.getPath());
            }
        }

        return addEntryOperations;
    }

    /**
     * Fills a new row from the file at the entry's path, passing true for both fileAlreadyExisting
     * and updateStatus. An unsupported item is logged and gets no add operation.
     */
    private void addToOperationsAsFile(Table metaTable, Vector<Table.BulkOperation> addEntryOperations, Entry newEntry) {
        Tuple tuple = metaTable.createNewRow();

        try {
            this.localMetadataFiller.fillItemWithMetadata(
                    tuple,
                    new File(newEntry.getPath()),
                    true,
                    true
            );
            // 0: add operation
            addEntryOperations.add(metaTable.new BulkOperation(0, tuple));
        } catch (LocalItemMetadataFiller.UnsupportedItemException e) {
            Log.error(TAG_LOG, () -> "Item not supported", e);
        }
    }

    /**
     * Uri counterpart of addToOperationsAsFile with the same flags. An unsupported item likewise
     * gets no add operation.
     */
    private void addToOperationsAsUri(Table metaTable, Vector<Table.BulkOperation> addEntryOperations, Entry newEntry) {
        Tuple tuple = metaTable.createNewRow();

        try {
            this.localMetadataFiller.fillItemWithMetadata(
                    tuple,
                    newEntry.getItemUri(),
                    true,
                    true
            );
            // 0: add operation
            addEntryOperations.add(metaTable.new BulkOperation(0, tuple));
        } catch (LocalItemMetadataFiller.UnsupportedItemException e) {
            Log.error(TAG_LOG, () -> "Item not supported", e);
        }
    }

    /**
     * True below Android 10 (Q) or when the app still runs with legacy external storage. In that
     * case items are read and filled by file path rather than by content Uri.
     */
    private boolean isLegacyStorageEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                Environment.isExternalStorageLegacy();
    }

    /**
     * Reads the path from the cursor's second column (index 1) and takes the name and size from
     * the file on disk, where File.length gives 0 for a missing file. These entries get neither a
     * metadata id nor a Uri, so they match table entries only by name and size.
     */
    private Observable<Entry> getEntriesFromProviderUsingFiles(Uri contentProvider, Cursor cursor) {
        return RxCursors.consumeMap(
                cursor,
                providerCursor -> {
                    String itemPath = cursor.getString(1);
                    File file = new File(itemPath);
                    return new Entry(null, null, itemPath, file.getName(), file.length());
                }
        );
    }

    /**
     * The same storage check picks the entry form that computeAddBulkOperations later expects:
     * entries built here by path are filled by path, and entries built by Uri are filled by Uri.
     */
    private Observable<Entry> getEntriesFromProvider(Uri contentProvider, Cursor cursor) {
        if (this.isLegacyStorageEnabled()) {
            return this.getEntriesFromProviderUsingFiles(contentProvider, cursor);
        } else {
            return this.getEntriesFromProviderWithUris(contentProvider, cursor);
        }
    }

    /**
     * Builds each entry from the _ID, DISPLAY_NAME and SIZE columns. A failed read yields a null
     * Uri, an empty name or a size of 0 through the defaults in the helpers below.
     */
    private Observable<Entry> getEntriesFromProviderWithUris(Uri contentProvider, Cursor cursor) {
        return RxCursors.consumeMap(
                cursor,
                providerCursor -> {
                    Uri itemUri = computeItemUri(contentProvider, cursor);
                    String itemName = computeItemName(cursor);
                    long itemSize = computeItemSize(cursor);

                    return new Entry(null, itemUri, null, itemName, itemSize);
                }
        );
    }

    /**
     * Appends the row's _ID to the provider Uri. For example, id 42 on the images content Uri
     * gives that Uri with 42 as a last path segment.
     */
    private Uri computeItemUri(Uri contentProvider, Cursor cursor) {
        return JavaUtils.supplyOrDefault(
                () -> {
                    int cursorIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    long id = cursor.getLong(cursorIndex);
                    return ContentUris.withAppendedId(contentProvider, id);
                }, null);
    }

    private String computeItemName(Cursor cursor) {
        return JavaUtils.supplyOrDefault(
                () -> {
                    int cursorIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    return cursor.getString(cursorIndex);
                }, "");
    }

    private long computeItemSize(Cursor cursor) {
        return JavaUtils.supplyOrDefault(
                () -> {
                    int cursorIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    return cursor.getLong(cursorIndex);
                }, 0L);
    }

    /**
     * Reads every row of the table into entries that carry the row key as metadata id. A Uri that
     * cannot be obtained becomes null, so that entry falls back to name and size matching. The
     * call blocks until the query is consumed.
     */
    private HashSet<Entry> getEntriesFromMetadata(Table metadataTable) throws Exception {
        return RxCursors.consume(metadataTable.query())
                .map(
                        tuple -> {
                            long size = MediaMetadataUtils.getItemSize(tuple);
                            String filename = MediaMetadataUtils.getFilename(tuple);
                            String itemPath = MediaMetadataUtils.getItemPath(tuple);
                            Uri itemUri = JavaUtils.supplyOrDefault(
                                    () -> Uri.parse(MediaMetadataUtils.getItemUri(tuple)),
                                    null);

                            return new Entry((Long) tuple.getKey(), itemUri, itemPath, filename, size);
                        }
                )
                .collectInto(
                        new HashSet<Entry>(),
                        (entries, entry) -> entries.add(entry))
                .blockingGet();
    }

    /**
     * Identity of an item as seen either by the provider cursor or by a table row, used to match
     * the two in set operations.
     */
    private static class Entry {

        @Nullable
        private Long metadataID;

        @Nullable
        private Uri itemUri;

        @Nullable
        private String path;

        private String filename;
        private long size;

        public Entry(@Nullable Long metadataID, @Nullable Uri itemUri, @Nullable String path, String filename, long size) {
            this.itemUri = itemUri;
            this.metadataID = metadataID;
            this.path = path;
            this.filename = filename;
            this.size = size;
        }

        public Long getMetadataID() {
            return this.metadataID;
        }

        public String getPath() {
            return path;
        }

        public String getFilename() {
            return filename;
        }

        public long getSize() {
            return size;
        }

        public Uri getItemUri() {
            return itemUri;
        }

        // An Uri is an unique identifier. If different size --> different file.
        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Entry entry = (Entry) o;

            // Uris are compared only when both sides have one; otherwise size and filename decide.
            // For example, a provider entry with no Uri, name a.jpg and size 100 equals a table
            // entry with a Uri, the name a.jpg and size 100.
            if (this.itemUri != null && entry.itemUri != null) {
                return Objects.equals(this.itemUri, entry.itemUri);
            }

            return (size == entry.size) && Objects.equals(filename, entry.filename);
        }

        /**
         * With a constant hash, every entry lands in the same bucket, so each HashSet lookup goes
         * through equals against the entries stored there.
         */
        @Override
        public int hashCode() {
            // Entries equal by Uri may differ in name and size, and entries equal by name and size
            // may differ in Uri, so no field can take part in the hash.
            return 0;
        }
    }
}
