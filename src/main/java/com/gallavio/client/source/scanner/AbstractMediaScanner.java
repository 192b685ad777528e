/*
 * Base class for local media scanners. The public scan logs and then delegates to the subclass's
 * scanFilesInternal. handleLocalFile handles one file: it drops files whose name extension the
 * plugin's sync source does not support, lets the local operations handler record the add or
 * update, and queues a low-priority upload when the handler returns 1. To queue an upload, it
 * finds the metadata row first by URI and then by file, and skips the file if neither lookup finds
 * a row or the item is oversize.
 */
package com.gallavio.client.source.scanner;

import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.GallavioMediaSyncSource;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.util.Log;

import java.io.File;

public abstract class AbstractMediaScanner {

    private static final String TAG_LOG = "AbstractMediaScanner";

    protected SourcePlugin sourcePlugin;
    protected GallavioMediaSyncSource mediaSyncSource;
    protected LocalOperationsHandler localOperationsHandler;

    protected Controller controller;

    public AbstractMediaScanner(SourcePlugin sourcePlugin, LocalOperationsHandler localOperationsHandler, Controller controller) {
        this.sourcePlugin = sourcePlugin;
        this.localOperationsHandler = localOperationsHandler;
        // The plugin's sync source must be a GallavioMediaSyncSource, or construction throws
        // ClassCastException.
        this.mediaSyncSource = (GallavioMediaSyncSource) (sourcePlugin.getSyncSource());
        this.controller = controller;
    }

    /**
     * Runs the scan implemented by the subclass.
     */
    public final boolean scan() {
        Log.trace(TAG_LOG, () -> "scan");
        // scan is final, so every subclass scan goes through this trace. The boolean result is
        // whatever the subclass returns.
        return scanFilesInternal();
    }

    protected abstract boolean scanFilesInternal();

    public void handleLocalFile(File localFile, Uri localUri) {
        if (!isFileSupported(localFile)) {
            Log.trace(TAG_LOG, () -> "File discarded: " + localFile.getPath());
            return;
        }

        // Any return value other than 1 means the add or update is recorded but no upload is
        // queued.
        int operation = localOperationsHandler.handleAddOrUpdateOperation(localFile, localUri);
        // 1 means the item has to be enqueued as a low priority upload
        if (operation == 1) {
            enqueuePendingUpload(localFile, localUri);
        }
    }

    private void enqueuePendingUpload(File file, Uri uri) {
        // A null file, or one that no longer exists, is skipped without logging.
        if (file != null && file.exists()) {
            Tuple metadataItem = MediaMetadataUtils.findItemForLocalUri(uri, sourcePlugin.getMetadataTable());
            if (metadataItem == null) {
                Log.error(TAG_LOG, () -> "Failed to enqueue pending upload using uri. Cannot find metadata for: " + uri + " trying to load by file");

                // The URI lookup is tried first. The file lookup is only a fallback, and a miss on
                // both ends the method after two error logs.
                metadataItem = MediaMetadataUtils.findItemForLocalFile(file, sourcePlugin.getMetadataTable());
                if (metadataItem == null) {
                    Log.error(TAG_LOG, () -> "Failed to enqueue pending upload using file. Cannot find metadata for: " + file);
                    return;
                }
            }

            try {
                // Only ItemIsOversizeException is caught. An oversize item is logged and left out
                // of the pending upload repository.
                PendingUpload pendingUpload = PendingUploadFactory.createLowPriorityUpload(metadataItem, sourcePlugin.getId());
                controller.getPendingUploadRepository().insert(pendingUpload);
            } catch (ItemIsOversizeException e) {
                Log.error(TAG_LOG, () -> "Item will be skipped due to it's size");
            }
        }
    }

    /**
     * Support is decided only from the file name's extension through the sync source. The file's
     * content is not checked.
     */
    protected boolean isFileSupported(File file) {
        return mediaSyncSource.isSupportedExtension(file.getName());
    }
}
