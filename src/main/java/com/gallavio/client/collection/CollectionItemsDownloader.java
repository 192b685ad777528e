/*
 * Downloads a chosen set of collection items to the device on a background thread, but only once
 * the bandwidth saver controller runs the task it is handed. When that task runs it shows a toast
 * and starts a DownloadThread. The thread marks the selected items as scheduled in the shared
 * DownloadMonitor, skipping any already scheduled or running. It then downloads the marked items
 * one at a time, reporting progress through a listener placed on the one HttpDownloader before
 * each item.
 */
package com.gallavio.client.collection;

import com.gallavio.client.controller.BandwidthSaverController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ToastUtils;
import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.ui.Screen;
import com.gallavio.sapisync.source.util.HttpDownloader;
import com.gallavio.util.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectionItemsDownloader {

    private final HttpDownloader httpDownloader;
    private final DownloadMonitor downloadMonitor;
    private final BandwidthSaverController bandwidthSaverController;

    /**
     * Wires in the shared DownloadMonitor and the controller's bandwidth saver; the second
     * constructor lets callers pass their own instances instead.
     */
    public CollectionItemsDownloader() {
        this(new HttpDownloader(),
                DownloadMonitor.getInstance(),
                Controller.getInstance().getBandwidthSaverController());
    }

    public CollectionItemsDownloader(HttpDownloader httpDownloader,
                                     DownloadMonitor downloadMonitor,
                                     BandwidthSaverController bandwidthSaverController) {
        this.httpDownloader = httpDownloader;
        this.downloadMonitor = downloadMonitor;
        this.bandwidthSaverController = bandwidthSaverController;
    }

    /**
     * Positions are indexes into the collection. The task answers true to transfersItemsBiggerThan
     * for any size, and its run ignores bandwidthSaverOn, so once the controller calls run the
     * download goes ahead the same way whether the saver is on or off.
     */
    public void download(final List<Integer> positions, final Collection collection, Screen fromScreen) {
        BandwidthSaverController.ContinueTask continueTask = new BandwidthSaverController.ContinueTask() {
            @Override
            public void run(boolean bandwidthSaverOn) {
                downloadInternal(positions, collection);
            }

            @Override
            public boolean transfersItemsBiggerThan(long size) {
                return true;
            }
        };
        boolean allowedOnMobileNetwork = true;
        bandwidthSaverController.performTaskUnderBandwidthSaverControl(fromScreen, continueTask, allowedOnMobileNetwork, false, false);
    }

    private void downloadInternal(List<Integer> positions, Collection collection) {
        showDownloadingToast();
        new DownloadThread(positions, collection, httpDownloader, downloadMonitor).start();
    }

    private void showDownloadingToast() {
        ToastUtils.showToastMessageForLocalizationKey("save_to_device_toast");
    }

    /**
     * Converts HttpDownloader callbacks into DownloadMonitor progress for one item. The total from
     * downloadStarted is kept as the denominator of every later Progress. Completion is reported
     * by DownloadThread, not by downloadEnded.
     */
    private static class ProgressNotifier implements HttpDownloader.DownloadListener {

        final DownloadMonitor downloadMonitor;
        final MetadataId metadataId;
        long totalSize;

        public ProgressNotifier(DownloadMonitor downloadMonitor, MetadataId metadataId) {
            this.downloadMonitor = downloadMonitor;
            this.metadataId = metadataId;
        }

        @Override
        public void downloadStarted(long totalSize) {
            this.totalSize = totalSize;
            downloadMonitor.downloadStarted(metadataId);
        }

        @Override
        public void downloadProgress(long downloadedBytes) {
            Progress progress = new Progress(downloadedBytes, totalSize);
            downloadMonitor.downloadProgress(metadataId, progress);
        }

        @Override
        public void downloadEnded(long totalBytes) {
        }
    }

    private static class DownloadThread extends Thread {

        final List<Integer> positions;
        final Collection collection;
        final HttpDownloader httpDownloader;
        final DownloadMonitor downloadMonitor;

        public DownloadThread(List<Integer> positions, Collection collection, HttpDownloader httpDownloader, DownloadMonitor downloadMonitor) {
            this.positions = positions;
            this.collection = collection;
            this.httpDownloader = httpDownloader;
            this.downloadMonitor = downloadMonitor;
        }

        @Override
        public void run() {
            // Marking all items before downloading any means a second request for the same
            // positions, made while this thread is still busy, finds them already scheduled and
            // leaves them out.
            List<Integer> scheduledPositions = new ArrayList<Integer>();

            for (Integer position : positions) {
                MetadataId metadataId = collection.getMetadataId(position);

                if (!downloadMonitor.isDownloadScheduled(metadataId) && !downloadMonitor.isDownloadRunning(metadataId)) {
                    downloadMonitor.downloadScheduled(metadataId);
                    scheduledPositions.add(position);
                }
            }
            MetadataItemDownloader metadataItemDownloader = new MetadataItemDownloader(httpDownloader);
            for (Integer position : scheduledPositions) {
                MetadataId metadataId = collection.getMetadataId(position);
                // A fresh listener is set before each item because one HttpDownloader serves every
                // item, so progress is reported under the current item's id.
                httpDownloader.setDownloadListener(
                        new ProgressNotifier(downloadMonitor, metadataId));
                File file = null;
                try {
                    MetadataItem metadataItem = collection.getMetadataItem(position);
                    if (metadataItem != null) {
                        file = metadataItemDownloader.download(metadataItem);
                    }
                } catch (RuntimeException e) {
                    // Moves on to the next item; file stays null for this one.
                } finally {
                    // Runs for every item marked in the first pass, so each gets a completion
                    // call, with a null file when the item was missing or its download threw.
                    downloadMonitor.downloadCompleted(metadataId, file);
                }
            }
        }
    }
}
