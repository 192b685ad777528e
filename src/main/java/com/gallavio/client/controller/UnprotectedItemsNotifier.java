package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Controlls if the "Secure your stuff" notification is enabled
 * or not.
 *
 */
public class UnprotectedItemsNotifier extends NotificationTrigger {

    private static final String TAG_LOG = "UnprotectedItemsNotifier";

    private final RefreshablePluginManager refreshablePluginManager;

    public UnprotectedItemsNotifier(Controller controller) {
        // Besides showing the notification, it records in configuration that an unprotected item
        // was found.
        this(controller, new NotificationTriggerCallback(() -> {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, () -> "Showing unprotected items notification");
            }

            controller.getNotificationController().showNotificationThisDeviceUnprotectedItems();
            controller.getConfiguration().setSecureStuffHasUnprotectedItem(true);
        }, true));
    }

    /**
     * Private, so instances always use the default callback above.
     */
    private UnprotectedItemsNotifier(Controller controller, NotificationTriggerCallback callback) {
        super(controller, callback);
        this.refreshablePluginManager = controller.getRefreshablePluginManager();
    }

    /**
     * Mark as excluded all new unprotected items.
     * @return a Completable that will decorate the operation
     */
    public Completable mediaScan() {
        MediaScannerOptions scannerOptions = new MediaScannerOptions();
        // New items are marked as excluded rather than uploaded, and the excluded metadata is
        // checked for integrity during the scan.
        scannerOptions.excludeAllNewItems = true;
        scannerOptions.checkExcludedMetadataIntegrity = true;

        List<SourcePlugin> sourcesToCheck = computeSourcesToCheck();

        MultipleSourcesMediaScanner mediaScanner =
                new MultipleSourcesMediaScanner(sourcesToCheck);

        return mediaScanner.scan(scannerOptions);
    }

    /**
     * Compute the sources that need to be checked because enabled and working.
     * @return A list of SourcePlugin objects
     */
    private List<SourcePlugin> computeSourcesToCheck() {
        Log.info(TAG_LOG, () -> "Computing sources to check");
        List<SourcePlugin> sourcesToCheck = new ArrayList<SourcePlugin>();
        // Only enabled, working sources that opt into the check are kept. With none, the list is
        // empty.
        Enumeration<SourcePlugin> enabledAndWorkingSources = refreshablePluginManager.getEnabledAndWorkingSources();
        while (enabledAndWorkingSources.hasMoreElements()) {
            SourcePlugin sourcePlugin = enabledAndWorkingSources.nextElement();
            if (sourcePlugin.shallCheckForUnprotectedItems()) {
                Log.info(TAG_LOG, () -> "Adding source: " + sourcePlugin.getTag());
                sourcesToCheck.add(sourcePlugin);
            }
        }
        return sourcesToCheck;
    }

    /**
     * Check for unprotected items in the sources specified.
     * By default, the notification is run as soon a source has unprotetced items.
     * It is possible to disable this behaviour by passing false to shallTriggerNotification.
     *
     * @param sourcesToCheck the sources to check
     * @param shallTriggerNotification true to send the notification immediately, otherwise no action is performed
     */
    private void checkUnprotectedItems(List<SourcePlugin> sourcesToCheck, boolean shallTriggerNotification) {
        if (Log.isLoggable(1)) {
            Log.info(TAG_LOG, () -> "Checking for unprotected and protected items");
        }
        boolean notified = false;
        for (SourcePlugin source : sourcesToCheck) {
            if (hasUnprotectedItems(source) && shallTriggerNotification && !notified) {
                // Show the notification immediately
                triggerCallback();
                notified = true;
            }
        }
    }

    /**
     * Compute if there are some unprotected items on device.
     *
     * @param source
     *  The source of media to check; this must be a SyncSource complete and valid
     * @return true if there are some unprotected items on the device
     */

    public boolean hasUnprotectedItems(SourcePlugin source) {
        if (Log.isLoggable(1)) {
            Log.info(TAG_LOG, () -> "Checking for unprotected items for source: " + source.getTag());
        }
        int unprotectedItemsCount = computeUnprotectedItemsCount(source);

        if (Log.isLoggable(1)) {
            Log.info(TAG_LOG, () -> "Source " + source.getTag() + " has " + unprotectedItemsCount + " unprotected items" );
        }

        return (unprotectedItemsCount > 0);
    }

    public boolean hasProtectedItems(SourcePlugin source) {
        if (Log.isLoggable(1)) {
            Log.info(TAG_LOG, () -> "Checking for protected items for source: " + source.getTag());
        }

        int protectedItemsCount = computeProtectedItemsCount(source);

        if (Log.isLoggable(1)) {
            Log.info(TAG_LOG, () -> "Source " + source.getTag() + " has " + protectedItemsCount + " protecred items" );
        }

        return (protectedItemsCount > 0);
    }


    /**
     * Compute how many unprotected items are present in the excluded metadata table
     * for this source
     * @param source
     *  The source of media to check; this must be a SyncSource complete and valid
     * @return The number of found items
     */
    public int computeUnprotectedItemsCount(SourcePlugin source) {
        // Stays 0 when the source has no excluded table or reading fails, so an error reads as "no
        // unprotected items".
        int unprotectedItemsCounter = 0;
        // Every row of the excluded metadata table counts as one unprotected item.
        Table itemsTable = source.getExcludedMetadataTable();
        if (itemsTable != null) {
            try {
                itemsTable.open();
                unprotectedItemsCounter = itemsTable.getSize();
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Failed to compute unprotected items count", e);
            } finally {
                try {
                    // Close runs even after a failed open, and errors from it are ignored.
                    itemsTable.close();
                } catch (Exception e) { }
            }
        }
        return unprotectedItemsCounter;
    }

    public int computeProtectedItemsCount(SourcePlugin source) {
        int protectedItemsCount = 0;
        // Protected items are rows of the regular metadata table, filtered on item_path and item_uri below.
        Table itemsTable = source.getMetadataTable();
        if (itemsTable != null) {
            QueryResult results = null;
            try {
                itemsTable.open();
                QueryFilter queryFilter = itemsTable.createQueryFilter();
                StringBuffer pattern = new StringBuffer();
                pattern.append("file").append("://").append("%");
                queryFilter.addValueFilter(itemsTable.getColIndexOrThrow("item_path"),
                        true, 6, pattern.toString());
                // Items held by the media store's uri only (Android 10 and later) count too.
                queryFilter.addValueFilter(itemsTable.getColIndexOrThrow("item_uri"), false, 6, "content://%");
                results = itemsTable.query(queryFilter);
                protectedItemsCount = results.getCount();
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Failed to compute protected items count", e);
            } finally {
                // The query result is closed before the table. Failures in either close are
                // ignored, and any earlier failure leaves the count at 0.
                if (results != null) {
                    try {
                        results.close();
                    } catch (Exception e) { }
                }

                try {
                    itemsTable.close();
                } catch (Exception e) { }
            }
        }
        return protectedItemsCount;
    }

    @Override
    public void trigger() {
        triggerCallback();
    }

    @Override
    public boolean isEnabled() {
        // The checkbox is tested first, so the per-source table reads are skipped when it is off.
        return controller.getConfiguration().isSecureStuffAlertCheckBoxEnabled() && isAtLeastOneUnprotectedItem();
    }

    private boolean isAtLeastOneUnprotectedItem() {
        // Opens each source's excluded table in turn and stops at the first one with rows.
        List<SourcePlugin> sources = computeSourcesToCheck();
        for (SourcePlugin source : sources) {
            if (hasUnprotectedItems(source)) {
                return true;
            }
        }
        return false;
    }
}
