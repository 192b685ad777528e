/*
 * Runs one item download into the gallery as a single transfer step and reports a TransferResult.
 * execute first checks the item's metadata tuple and skips the download when it is not needed.
 * Otherwise it subscribes to an interrupt source, runs the inherited download synchronously
 * between start and end notifications to DownloadMonitor, and then classifies the outcome.
 * Progress callbacks from the inherited task are forwarded to the monitor as Progress values
 * measured against the target size.
 */
package com.gallavio.transfer.download;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.engine.ItemDownloadToGalleryTask;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.SingleTransfer;
import com.gallavio.transfer.TransferResult;
import com.gallavio.util.Progress;
import com.gallavio.util.RXUtils;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;

public class SingleDownload extends ItemDownloadToGalleryTask implements SingleTransfer {
    private final RefreshablePlugin refreshablePlugin;
    /**
     * Any emission of this Maybe cancels the running download.
     */
    private final Maybe<Boolean> interrupt;
    /**
     * volatile because the interrupt subscription can set it on another thread while execute reads
     * it after run returns.
     */
    private volatile boolean interrupted = false;

    public SingleDownload(Long id, String url, String fileName, String targetDirectory, String tempDirectory,
                          Table metadataTable, RefreshablePlugin refreshablePlugin,
                          Controller controller, Maybe<Boolean> interrupt) {
        // The parent takes the URL before the file name and the id third, which is a different
        // order from this constructor. The last argument is passed as null.
        super(url, fileName, id, targetDirectory, tempDirectory, metadataTable, refreshablePlugin, null);
        this.refreshablePlugin = refreshablePlugin;
        this.interrupt = interrupt;
        setSyncSource(refreshablePlugin.getSyncSource());
    }

    @Override
    public TransferResult execute() {
        // Items that need no download return before any monitor notification or subscription takes
        // place.
        if (!itemRequiresDownload()) {
            return TransferResult.NOT_REQUIRED;
        }

        // Subscribed before the download starts, so an interrupt that arrives mid-run reaches
        // cancel(). Errors from the source are only logged.
        Disposable interruptDisposable = this.interrupt.subscribe(this::interrupt, RXUtils.LOG_ERROR);
        try {
            doStarted();
            // The actual work is done here
            super.run();
        } finally {
            // In finally, so the monitor's end notification and the disposal of the interrupt
            // subscription also happen when run throws.
            doFinally(interruptDisposable);
        }
        // The order of checks matters. An interrupt wins even if the file already landed. Success
        // is then judged by re-reading the metadata rather than by run's outcome. Only a remaining
        // need together with the device-full error code maps to STORAGE_FULL; any other leftover
        // need is FAILED.
        if (interrupted) {
            return TransferResult.INTERRUPTED;
        } else if (!itemRequiresDownload()) {
            return TransferResult.SUCCESS;
        } else if (lastErrorCode == ERROR_CODE_DEVICE_FULL) {
            return TransferResult.STORAGE_FULL;
        } else {
            return TransferResult.FAILED;
        }
    }

    @Override
    public void downloadProgress(long numBytes) {
        // Pairs the bytes received so far with the expected total, for example 512 of 2048 bytes.
        Progress progress = new Progress(numBytes, this.targetSize);
        DownloadMonitor.getInstance().downloadProgress(this.getItemId(), this.refreshablePlugin, progress);
    }

    private void doStarted() {
        DownloadMonitor.getInstance().downloadStart(this.getItemId(), this.refreshablePlugin);
        onTaskStarted();
    }

    private void doFinally(Disposable disposable) {
        DownloadMonitor.getInstance().downloadEnd(this.getItemId(), this.refreshablePlugin);
        onTaskCompleted();
        disposable.dispose();
    }

    private void interrupt(boolean interrupt) {
        // Any emission of the interrupt source cancels the download
        interrupted = true;
        cancel();
    }

    // Download is required for items that are not local or whose remote copy is dirty
    private boolean itemRequiresDownload() {
        Tuple item = MediaMetadataUtils.retrieveItemTuple(this.id, this.metadata);
        if (item != null) {
            boolean isLocalItem = MediaMetadataUtils.isLocalItem(item);
            // A missing dirty value reads as 0. Only exactly 1 counts as dirty, and a missing
            // tuple means no download.
            long isItemDirty = item.getLongFieldOrDefault(item.getColIndexOrThrow("item_remote_dirty"), 0);
            return !isLocalItem || isItemDirty == 1;
        }
        return false;
    }
}
