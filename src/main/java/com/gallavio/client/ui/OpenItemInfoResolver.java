/*
 * Works out which info-bar state an opened item is in and turns that state into a localized
 * message. resolveState checks in a fixed order: a pending download, then size over the configured
 * safe maximum, then a pending upload, then whether a copy exists on the device, and otherwise
 * falls back to DEFAULT_STATE. The download and upload checks follow one pattern: find the item in
 * its manager, rank network problems first, then the paused control, the forced flag and low
 * battery. Every input is injected and read at call time, so each call reflects the current
 * network, control and battery state.
 */
package com.gallavio.client.ui;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.media.MediaItemHelper;
import com.gallavio.dal.ForceDownloadFlag;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.util.LocalFileChecker;
import com.gallavio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class OpenItemInfoResolver {

    /**
     * Fixed table from state to localization key, filled once in the static block and only read
     * afterwards; a state with no entry, such as DEFAULT_STATE, has no info-bar message.
     */
    private static final Map<OpenItemScreen.OpenItemState, String> stateMessageKeys = new HashMap<OpenItemScreen.OpenItemState, String>();

    static {
        stateMessageKeys.put(OpenItemScreen.OpenItemState.UPLOADING,
                "open_item_infobar_uploading");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.VALIDATING,
                "open_item_infobar_validating");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.SAVING,
                "open_item_infobar_saving");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NEED_WIFI_TO_UPLOAD,
                "open_item_infobar_notuploaded_pendingwifi");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NEED_WIFI_TO_DOWNLOAD,
                "open_item_infobar_notdownloaded_pendingwifi");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NEED_NETWORK_TO_UPLOAD,
                "open_item_infobar_notuploaded_pendingnetwork");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NEED_NETWORK_TO_DOWNLOAD,
                "open_item_infobar_notdownloaded_pendingnetwork");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.UPLOAD_PAUSED,
                "open_item_infobar_notuploaded_paused");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.DOWNLOAD_PAUSED,
                "open_item_infobar_notdownloaded_paused");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.UPLOAD_PAUSED_BATTERY,
                "open_item_infobar_notuploaded_pausedbattery");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.DOWNLOAD_PAUSED_BATTERY,
                "open_item_infobar_notdownloaded_pausedbattery");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NOT_ENOUGH_SPACE,
                "open_item_infobar_quota_exceeded");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.NOT_ENOUGH_SPACE_SUBS_ENABLED,
                "open_item_infobar_quota_exceeded_subscriptions_enabled");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.REMOTE_ITEM,
                "open_item_infobar_not_saved_on_device");
        stateMessageKeys.put(OpenItemScreen.OpenItemState.ITEMOVERMAXSIZE,
                "open_item_infobar_oversize");
    }

    private final Controller controller;
    /**
     * Source whose id, together with the item key, identifies the pending upload or download in
     * the managers.
     */
    private final core.sync.data.source.SyncSource item;
    private final com.gallavio.transfer.upload.UploadManager uploadManager;
    private final com.gallavio.transfer.download.DownloadManager downloadManager;
    private final com.gallavio.network.NetworkStatusProvider networkMonitor;
    private final core.sync.data.network.NetworkConstraintProvider networkConstraints;
    private final com.gallavio.transfer.TransferControl uploadControl;
    private final com.gallavio.transfer.download.DownloadControl downloadControl;
    /**
     * When forced, the upload branch reports UPLOADING before it ever looks at the battery.
     */
    private final com.gallavio.transfer.ForceTransferFlag uploadRunning;
    /**
     * Download counterpart of the forced flag: when forced, the download branch reports SAVING
     * without checking the battery.
     */
    private final ForceDownloadFlag saver;
    private final BatteryLevelControllerI batteryLevelController;

    public OpenItemInfoResolver(Controller controller,
                                core.sync.data.source.SyncSource item,
                                com.gallavio.transfer.upload.UploadManager uploadManager,
                                com.gallavio.transfer.download.DownloadManager downloadManager,
                                com.gallavio.network.NetworkStatusProvider networkMonitor,
                                core.sync.data.network.NetworkConstraintProvider networkConstraints,
                                com.gallavio.transfer.TransferControl uploadControl,
                                com.gallavio.transfer.download.DownloadControl downloadControl,
                                com.gallavio.transfer.ForceTransferFlag uploadRunning,
                                ForceDownloadFlag saver,
                                BatteryLevelControllerI batteryLevelController) {
        this.controller = controller;
        this.item = item;
        this.uploadManager = uploadManager;
        this.downloadManager = downloadManager;
        this.networkMonitor = networkMonitor;
        this.networkConstraints = networkConstraints;
        this.uploadControl = uploadControl;
        this.downloadControl = downloadControl;
        this.uploadRunning = uploadRunning;
        this.saver = saver;
        this.batteryLevelController = batteryLevelController;
    }

    /**
     * Looks up the key for the state and asks the controller's localization for its text; only a
     * non-empty key reaches localization, otherwise the result is null, so callers must handle
     * null for states missing from the table.
     */
    public String infoBarText(OpenItemScreen.OpenItemState state) {
        String key = stateMessageKeys.get(state);
        String text = (StringUtil.isNotEmpty(key))
                ? controller.getLocalization().getLanguage(key)
                : null;

        return text;
    }

    /**
     * Returns null when there is no upload manager or no upload queued for this item in this
     * source, which lets resolveState go on to its later checks. Otherwise the order decides:
     * disconnected first, then an exceeded quota, then a mobile connection the item may not use,
     * then the transfer state. Example: on CONNECTED_3G with mobile not allowed, constraint
     * WIFI_ONLY_LARGE_ITEMS and a small item, the method falls to uploadStateFor and may report
     * UPLOADING.
     */
    protected OpenItemScreen.OpenItemState uploadStateOf(com.gallavio.client.storage.Tuple storageItem) {
        if (this.uploadManager == null) {
            return null;
        }

        // The tuple key must be a Long; any other key type fails here with a ClassCastException.
        long itemId = ((Long) storageItem.getKey()).longValue();
        com.gallavio.transfer.upload.UploadItem uploadItem = uploadManager.findUpload(itemId, item.getId());
        if (uploadItem == null) {
            return null;
        }

        NetworkConstraint networkConstraint = networkConstraints.getNetworkConstraint();
        NetworkStatus networkStatus = networkMonitor.getNetworkStatus();

        if (networkStatus == NetworkStatus.DISCONNECTED) {
            return OpenItemScreen.OpenItemState.NEED_NETWORK_TO_UPLOAD;

        } else if (uploadManager.isQuotaExceeded()) {
            // The subscription variant of the quota message is chosen only when the customization
            // supports subscriptions and the configuration has them turned on.
            if (controller.getCustomization().isSubscriptionsSupported() && controller.getConfiguration().isSubscriptionsEnabled()) {
                return OpenItemScreen.OpenItemState.NOT_ENOUGH_SPACE_SUBS_ENABLED;

            } else {
                return OpenItemScreen.OpenItemState.NOT_ENOUGH_SPACE;
            }

        } else if (networkStatus == NetworkStatus.CONNECTED_3G
                && !uploadItem.isMobileNetworkAllowed()) {

            // Reached only on a mobile connection the item may not use: WIFI_ONLY always asks for
            // Wi-Fi, WIFI_ONLY_LARGE_ITEMS asks only for large items, and any other constraint
            // goes on to the transfer state.
            if (networkConstraint == NetworkConstraint.WIFI_ONLY) {
                return OpenItemScreen.OpenItemState.NEED_WIFI_TO_UPLOAD;

            } else if (networkConstraint == NetworkConstraint.WIFI_ONLY_LARGE_ITEMS) {
                if (uploadItem.isLargeItem()) {
                    return OpenItemScreen.OpenItemState.NEED_WIFI_TO_UPLOAD;

                } else {
                    return uploadStateFor(storageItem);

                }
            } else {
                // Not WIFI only
                return uploadStateFor(storageItem);

            }

        } else {
            return uploadStateFor(storageItem);

        }
    }

    /**
     * Never returns null. A paused upload control wins over everything, then validation of the
     * item, then the forced flag; only an unforced upload on LOW battery reports
     * UPLOAD_PAUSED_BATTERY, and every other case reports UPLOADING.
     */
    private OpenItemScreen.OpenItemState uploadStateFor(com.gallavio.client.storage.Tuple storageItem) {
        TransferControlStatus status = uploadControl.getStatus();
        if (TransferControlStatus.Paused.equals(status)) {

            return OpenItemScreen.OpenItemState.UPLOAD_PAUSED;
        } else {

            boolean validating = MediaItemHelper.isValidating(storageItem);
            if (validating) {
                return OpenItemScreen.OpenItemState.VALIDATING;
            }

            boolean uploading = uploadRunning.isForced();
            if (uploading) {
                return OpenItemScreen.OpenItemState.UPLOADING;
            } else {

                BatteryLevelControllerI.BatteryStatus batteryStatus = batteryLevelController.getBatteryStatus();
                if (BatteryLevelControllerI.BatteryStatus.LOW.equals(batteryStatus)) {
                    return OpenItemScreen.OpenItemState.UPLOAD_PAUSED_BATTERY;
                }

                return OpenItemScreen.OpenItemState.UPLOADING;
            }
        }

    }

    /**
     * A null tuple counts as within limits. The comparison is strict, so a size equal to the
     * maximum is not over it; the maximum comes from the Controller singleton, not the injected
     * controller.
     */
    private boolean isOverMaxSize(com.gallavio.client.storage.Tuple storageItem) {

        if (storageItem == null) {
            return false;
        }

        long size = MediaItemHelper.getSize(storageItem);
        long safelyUploadableFileSizeMax = Controller.getInstance().getConfiguration().getSafelyUploadableFileSizeMax();

        return size > safelyUploadableFileSizeMax;
    }

    /**
     * A null tuple gives DEFAULT_STATE. A pending download hides every other state, and the size
     * check runs before the upload check, so an oversize item shows ITEMOVERMAXSIZE rather than
     * any upload state.
     */
    public OpenItemScreen.OpenItemState resolveState(com.gallavio.client.storage.Tuple storageItem) {
        if (storageItem == null) {
            return OpenItemScreen.OpenItemState.DEFAULT_STATE;
        }
        OpenItemScreen.OpenItemState downloadState = downloadStateOf(storageItem);
        if (downloadState != null) {
            return downloadState;
        }
        if (isOverMaxSize(storageItem)) {
            return OpenItemScreen.OpenItemState.ITEMOVERMAXSIZE;
        }

        OpenItemScreen.OpenItemState state = uploadStateOf(storageItem);
        if (state != null) {
            return state;
        }

        // The item counts as present on the device when a file exists at either its stored path or
        // its stored URI; only when neither exists is it shown as REMOTE_ITEM.
        String itemPath = storageItem.getStringField(storageItem.getColumnIndex("item_path"));
        String itemUri = storageItem.getStringField(storageItem.getColumnIndex("item_uri"));
        LocalFileChecker paths = controller.getLocalFileChecker();


        boolean wasItemDownloadOrUploaded = paths.existsAtPath(itemPath) || paths.existsAtUri(itemUri);

        if (!wasItemDownloadOrUploaded) {
            return OpenItemScreen.OpenItemState.REMOTE_ITEM;
        }
        if (isOverMaxSize(storageItem)) {
            return OpenItemScreen.OpenItemState.ITEMOVERMAXSIZE;
        }

        // No state found. Returned default state
        return OpenItemScreen.OpenItemState.DEFAULT_STATE;

    }

    /**
     * Same lookup as uploadStateOf but for downloads and with no quota check: null when there is
     * no manager or no queued download, otherwise network problems first and then
     * saveOrPauseState.
     */
    protected OpenItemScreen.OpenItemState downloadStateOf(com.gallavio.client.storage.Tuple storageItem) {

        if (this.downloadManager == null) {
            return null;
        }

        // As on the upload side, the tuple key must be a Long.
        long itemId = ((Long) storageItem.getKey()).longValue();
        com.gallavio.transfer.download.DownloadItem downloadItem = this.downloadManager.findDownload(itemId, item.getId());
        if (downloadItem == null) {
            return null;
        }

        NetworkConstraint networkConstraint = this.networkConstraints.getNetworkConstraint();
        NetworkStatus networkStatus = networkMonitor.getNetworkStatus();

        if (networkStatus == NetworkStatus.DISCONNECTED) {
            return OpenItemScreen.OpenItemState.NEED_NETWORK_TO_DOWNLOAD;
        } else if (networkStatus == NetworkStatus.CONNECTED_3G
                && !downloadItem.isMobileNetworkAllowed()) {
            if (networkConstraint == NetworkConstraint.WIFI_ONLY) {
                return OpenItemScreen.OpenItemState.NEED_WIFI_TO_DOWNLOAD;
            } else if (networkConstraint == NetworkConstraint.WIFI_ONLY_LARGE_ITEMS) {
                if (downloadItem.isLargeItem()) {
                    return OpenItemScreen.OpenItemState.NEED_WIFI_TO_DOWNLOAD;
                } else {
                    return saveOrPauseState();
                }
            } else {
                // Not WIFI only
                return saveOrPauseState();
            }
        } else {
            // No network issues
            return saveOrPauseState();
        }
    }

    /**
     * Never returns null. A paused download control gives DOWNLOAD_PAUSED; otherwise a forced
     * download gives SAVING, LOW battery gives DOWNLOAD_PAUSED_BATTERY, and any other battery
     * status also gives SAVING.
     */
    private OpenItemScreen.OpenItemState saveOrPauseState() {
        TransferControlStatus status = downloadControl.getStatus();
        if (TransferControlStatus.Paused.equals(status)) {
            return OpenItemScreen.OpenItemState.DOWNLOAD_PAUSED;
        } else {
            boolean saving = saver.isForced();
            if (saving) {
                return OpenItemScreen.OpenItemState.SAVING;

            } else {
                BatteryLevelControllerI.BatteryStatus batteryStatus = batteryLevelController.getBatteryStatus();
                if (BatteryLevelControllerI.BatteryStatus.LOW.equals(batteryStatus)) {
                    return OpenItemScreen.OpenItemState.DOWNLOAD_PAUSED_BATTERY;
                }
            }
            return OpenItemScreen.OpenItemState.SAVING;
        }
    }
}
