/*
 * Runs a source's media scan as an RxJava Completable and announces its progress on the BusService
 * through ScanMessage codes 0 (started), 1 (completed) and 2 (first-scan import limit reached). A
 * scan may first run metadata integrity checks. It then runs either a full first scan or a
 * provider scan, each using a LocalOperationsHandler built for that scan. The handler's constraint
 * decides which new items are accepted. On a first scan it counts accepted items down from the
 * configured import number. Whether a scan counts as first is read from the plugin config, which
 * is marked done once a first scan finishes.
 */
package com.gallavio.android.source.media;

import android.net.Uri;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.local.SourceDigitalLifeConstraint;
import com.gallavio.client.source.local.SourceExcludedItemsConstraint;
import com.gallavio.client.source.metadata.MediaMetadataIntegrityChecker;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.client.source.scanner.MediaSourcePluginScanner;
import com.gallavio.client.source.scanner.ScanMessage;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusService;

import io.reactivex.Completable;

import java.io.File;

public class MediaScanner implements MediaSourcePluginScanner {

    private static final String TAG_LOG = "MediaScanner";

    private final MediaSourcePlugin sourcePlugin;
    private final Controller controller;

    public MediaScanner(MediaSourcePlugin sourcePlugin, Controller controller) {
        this.sourcePlugin = sourcePlugin;
        this.controller = controller;
    }

    /**
     * Scans the items of this source and imports the new ones into the application.
     */
    @Override
    public Completable scan(MediaScannerOptions options) {
        // Nothing runs until the Completable is subscribed, and it runs on whatever scheduler the
        // subscriber supplies.
        return Completable.fromAction(new ScannerRunnable(options)::run);
    }

    private class ScannerRunnable implements Runnable {

        private final MediaScannerOptions options;

        public ScannerRunnable(MediaScannerOptions options) {
            this.options = options;
        }

        @Override
        public void run() {
            // Locks the outer MediaScanner, so scans started through the same instance run one
            // after another rather than overlapping.
            synchronized (MediaScanner.this) {
                // Guard against multiple concurrent scanners requests for the same source.
                try {
                    Log.debug(TAG_LOG, () -> "Starting scan for source: " +
                            sourcePlugin.getTag() + " options: " + options);
                    scanStarted();
                    checkItemsIntegrity();
                    scan();
                } finally {
                    // Sitting in finally means message 1 is still sent, and the first-scan flag
                    // still saved, when the integrity check or the scan throws.
                    scanCompleted();
                }
            }
        }

        private void checkItemsIntegrity() {
            // No checker is built unless at least one integrity option is set.
            if (options.checkMetadataIntegrity || options.checkExcludedMetadataIntegrity) {
                MediaMetadataIntegrityChecker checker =
                        new MediaMetadataIntegrityChecker(sourcePlugin.getMediaMetadata());
                if (options.checkMetadataIntegrity) {
                    checker.checkMetadataIntegrity();
                }
                if (options.checkExcludedMetadataIntegrity) {
                    checker.checkExcludedMetadataIntegrity();
                }
            }
        }

        private void scan() {
            // A full FirstMediaProviderScanner runs only on a first scan that imports everything.
            // A first scan with a limited count goes through MediaProviderScanner instead, and the
            // constraint enforces the cap.
            boolean scanAllItems = getIsFirstScan()
                    && options.numberOfImportsOnFirstScan.isAllItemToImport();
            LocalOperationsHandler localOperationsHandler = createLocalOperationsHandler(options);
            if (scanAllItems) {
                new FirstMediaProviderScanner(sourcePlugin, localOperationsHandler,
                        controller).scan();
            } else {
                new MediaProviderScanner(sourcePlugin, localOperationsHandler,
                        controller, options.scanAutoUploadBucketsOnly).scan();
            }
        }

        private void scanStarted() {
            Log.trace(TAG_LOG, () -> "scanStarted");
            // 0: scan started
            BusService.sendMessage(new ScanMessage(0, sourcePlugin));
        }

        private void scanCompleted() {
            Log.trace(TAG_LOG, () -> "scanCompleted");
            // This is read before the flag is saved, so a scan that started as first keeps that
            // status until this point. Saving the flag makes later scans non-first.
            if (MediaScanner.this.getIsFirstScan()) {
                firstScanCompleted();
            }
            // 1: scan completed
            BusService.sendMessage(new ScanMessage(1, sourcePlugin));
        }

    }

    /**
     * A new constraint is built for each scan, so the first-scan countdown restarts from that
     * scan's options every time.
     */
    private LocalOperationsHandler createLocalOperationsHandler(MediaScannerOptions options) {
        return new LocalOperationsHandler(sourcePlugin.getMediaMetadata(),
                sourcePlugin,
                sourcePlugin.getSourceLocalTwinDetectionPolicy(),
                sourcePlugin.getSourceLocalUpdateDetectionPolicy(),
                new ScannerDigitalLifeConstraint(options, Controller.getInstance().getContentResolverHelper()),
                new SourceExcludedItemsConstraint(sourcePlugin, Controller.getInstance().getContentResolverHelper()));
    }

    /**
     * Decides whether a newly found item may be imported. Intentional checks go straight to the
     * base rule. Otherwise every new item is refused when excludeAllNewItems is set, and on a
     * first scan only a limited number are accepted.
     */
    private class ScannerDigitalLifeConstraint extends SourceDigitalLifeConstraint {

        private final boolean excludeAllNewItems;
        /**
         * A mutable countdown of how many more items the first scan may accept.
         */
        private int numberOfImportsOnFirstScan;

        public ScannerDigitalLifeConstraint(MediaScannerOptions options, ContentResolverHelper contentResolverHelper) {
            super(MediaScanner.this.sourcePlugin, contentResolverHelper);
            excludeAllNewItems = options.excludeAllNewItems;
            numberOfImportsOnFirstScan = options.numberOfImportsOnFirstScan.getNumberOfItemToImport();
            // Marks the operations of this first scan as intentional in the base constraint.
            if (getIsFirstScan()) {
                // On first scan, the items are intentionally imported.
                setIntentionalOperation(true);
            }
        }

        @Override
        public boolean allowsItem(File file, boolean intentionalCheck) {
            // Intentional checks skip both excludeAllNewItems and the first-scan countdown.
            if (intentionalCheck) {
                return super.allowsItem(file, true);
            }
            if (excludeAllNewItems) {
                return false;
            }
            if (getIsFirstScan()) {
                return allowsItemOnFirstScan(file);
            }
            return super.allowsItem(file, false);
        }

        @Override
        public boolean allowsItem(Uri uri, boolean intentionalCheck) {
            if (intentionalCheck) {
                return super.allowsItem(uri, true);
            }
            if (excludeAllNewItems) {
                return false;
            }
            if (getIsFirstScan()) {
                return allowsItemOnFirstScan(uri);
            }
            return super.allowsItem(uri, false);
        }

        private boolean allowsItemOnFirstScan(File file) {
            // With a count of 3, the first three items the base rule allows are accepted, and the
            // third brings the count to 0 and sends message 2. Every item after that is refused. A
            // count that starts at 0 accepts nothing.
            if (numberOfImportsOnFirstScan > 0) {
                if (super.allowsItem(file, false)) {
                    numberOfImportsOnFirstScan -= 1;
                    if (numberOfImportsOnFirstScan == 0) {
                        importCompleted();
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Same countdown as the File overload, sharing the same counter, so files and URIs
         * together use up one limit.
         */
        private boolean allowsItemOnFirstScan(Uri uri) {
            if (numberOfImportsOnFirstScan > 0) {
                if (super.allowsItem(uri, false)) {
                    numberOfImportsOnFirstScan -= 1;
                    if (numberOfImportsOnFirstScan == 0) {
                        importCompleted();
                    }
                    return true;
                }
            }
            return false;
        }

    }

    private void importCompleted() {
        Log.trace(TAG_LOG, () -> "importCompleted");
        // 2: import completed
        BusService.sendMessage(new ScanMessage(2, sourcePlugin));
    }

    /**
     * Reads the config on each call, so it changes as soon as firstScanCompleted saves the flag.
     */
    private boolean getIsFirstScan() {
        return !((MediaSourcePluginConfig) sourcePlugin.getConfig()).isFirstScanDone();
    }

    private void firstScanCompleted() {
        MediaSourcePluginConfig config = (MediaSourcePluginConfig) sourcePlugin.getConfig();
        config.setFirstScanDone(true);
        // commit persists the flag, so the next scan (and next constructor) treats the source as
        // already scanned.
        config.commit();
    }

}
