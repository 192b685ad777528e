/*
 * Turns a stored item row into a manual download request. The item's key becomes its id, its
 * creation date and size are read from the row's columns, and the size is compared with the
 * customization's large-item threshold.
 */
package com.gallavio.transfer.download;

import com.gallavio.client.controller.Controller;
import com.gallavio.storage.Tuple;

/**
 * Builds PendingDownload rows, as PendingUploadFactory builds upload rows.
 */
public class PendingDownloadFactory {

    /**
     * A download the user asked for: manual, forced when asked to go on despite the constraints,
     * saved to destinationDirectory when one was chosen.
     */
    public static PendingDownload createManualDownload(Tuple tuple, int refreshablePluginId, boolean forced,
                                                       String destinationDirectory) {
        PendingDownload pendingDownload = new PendingDownload();
        pendingDownload.setItemId((Long) tuple.getKey());
        pendingDownload.setRefreshableId(refreshablePluginId);
        pendingDownload.setDate(getCreationDate(tuple));
        // A size equal to the threshold does not count as large, and a row without a size reads as
        // 0.
        pendingDownload.setLargeItem(getItemSize(tuple) > getBWSLargeItemsThreshold());
        pendingDownload.setManual(true);
        pendingDownload.setForced(forced);
        // A new row starts with no forced pause, no failure and no full-device flag.
        pendingDownload.setPauseForced(false);
        pendingDownload.setFailed(false);
        pendingDownload.setDeviceFull(false);
        pendingDownload.setForcedDirectory(destinationDirectory);
        return pendingDownload;
    }

    private static long getCreationDate(Tuple tuple) {
        final int idx_item_creation_date = tuple.getColIndexOrThrow("creation_date");
        // A row without a creation date gets the current time.
        return tuple.getLongFieldOrDefault(idx_item_creation_date, System.currentTimeMillis());
    }

    private static long getItemSize(Tuple tuple) {
        final int idx_item_size = tuple.getColIndexOrThrow("size");
        return tuple.getLongFieldOrDefault(idx_item_size, 0);
    }

    private static long getBWSLargeItemsThreshold() {
        return Controller.getInstance().getCustomization().getMaxAllowedFileSizeThresholdForBWS();
    }
}
