/*
 * Builds PendingUpload rows from an item's metadata tuple for the three ways an item can be
 * queued. Every path first rejects oversize items by throwing ItemIsOversizeException. It then
 * fills the shared fields: key pair, large-item flag against the configured threshold, creation
 * date and media type. Each public method then sets the manual, low-priority, forced and
 * pause-forced flags for its kind. None of them sets server-full, which keeps Java's false
 * default.
 */
package com.gallavio.transfer.upload;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

public class PendingUploadFactory {

    //region AutoUpload
    public static PendingUpload createAutoUpload(Tuple tuple, int refreshablePluginId) throws ItemIsOversizeException {
        PendingUpload pendingUpload = createGenericPendingUpload(tuple, refreshablePluginId);
        pendingUpload.setManual(false);
        pendingUpload.setLowPriority(false);
        pendingUpload.setForced(false);
        pendingUpload.setPauseForced(false);
        return pendingUpload;
    }
    //endregion

    //region ManualUpload
    public static PendingUpload createManualUpload(Tuple tuple, int refreshablePluginId, boolean forced) throws ItemIsOversizeException {
        PendingUpload pendingUpload = createGenericPendingUpload(tuple, refreshablePluginId);
        pendingUpload.setManual(true);
        pendingUpload.setLowPriority(false);
        pendingUpload.setForced(forced);
        pendingUpload.setPauseForced(false);
        return pendingUpload;
    }
    //endregion

    //region LowPriorityUpload
    public static PendingUpload createLowPriorityUpload(Tuple tuple, int refreshablePluginId) throws ItemIsOversizeException {
        PendingUpload pendingUpload = createGenericPendingUpload(tuple, refreshablePluginId);
        pendingUpload.setManual(false);
        pendingUpload.setLowPriority(true);
        pendingUpload.setForced(false);
        pendingUpload.setPauseForced(false);
        return pendingUpload;
    }
    //endregion

    //region GenericUpload
    private static PendingUpload createGenericPendingUpload(Tuple tuple, int refreshablePluginId) throws ItemIsOversizeException {
        // Runs first, so an oversize item throws before any object is built.
        validateItemMaxSize(tuple);

        PendingUpload pendingUpload = new PendingUpload();
        // The tuple key must be a Long. Another type throws ClassCastException, and a null key
        // throws NullPointerException when unboxed to the long setter.
        pendingUpload.setItemId((Long) tuple.getKey());
        pendingUpload.setRefreshableId(refreshablePluginId);
        pendingUpload.setLargeItem(getIsLargeItem(tuple));
        pendingUpload.setDate(getCreationDate(tuple));
        pendingUpload.setMediaType(MediaMetadataUtils.getMediaMetadataType(tuple));
        pendingUpload.setFailed(false);

        pendingUpload.setMandatoryEmailNotSet(false);
        pendingUpload.setTermsAndConditionNotAccepted(false);

        return pendingUpload;
    }

    private static long getCreationDate(Tuple tuple) {
        final int idx_item_creation_date = tuple.getColIndexOrThrow("creation_date");
        final long currentTimeMillis = System.currentTimeMillis();
        // When the creation date is absent, the current time is used, so such items count as the
        // newest and are picked early by getNext's date ordering.
        return tuple.getLongFieldOrDefault(idx_item_creation_date, currentTimeMillis);
    }

    private static boolean getIsLargeItem(Tuple tuple) {
        // The comparison is strict: an item whose size equals the threshold is not large. A
        // missing size reads as 0.
        return getItemSize(tuple) > getBWSLargeItemsThreshold();
    }
    //endregion

    //region PrivateUtils

    private static void validateItemMaxSize(Tuple tuple) throws ItemIsOversizeException {
        boolean itemIsOversize = MediaMetadataUtils.isItemOversize(tuple);
        if (itemIsOversize) {
            throw new ItemIsOversizeException();
        }
    }

    private static long getBWSLargeItemsThreshold() {
        // Read from the global Controller's customization on every call, so a changed threshold
        // applies to items queued after the change.
        return Controller.getInstance().getCustomization().getMaxAllowedFileSizeThresholdForBWS();
    }

    private static long getItemSize(Tuple tuple) {
        final int idx_item_size = tuple.getColIndexOrThrow("size");
        return tuple.getLongFieldOrDefault(idx_item_size, 0);
    }
    //endregion
}
