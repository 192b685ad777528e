/*
 * Turns a stored item record into one display state for an opened item, and turns that state into
 * a localized info-bar message. computeOpenItemState runs its checks in a fixed order (pending
 * download, size limit, pending upload, presence on the device), and the first check that yields a
 * state wins. The pending-transfer checks combine the item's queued transfer with the current
 * network status and constraint, the global pause status, a forced-transfer flag and the last
 * battery reading. All collaborators are injected once and never reassigned, and the state-to-key
 * map is static and filled once at class load.
 */
package com.gallavio.client.ui;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.battery.BatteryLevelControllerI.BatteryStatus;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.OpenItemScreen.OpenItemState;
import com.gallavio.dal.ForcedDownloadRepository;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.ForcedUploadRepository;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.UploadTransferControlRepository;
import com.gallavio.transfer.download.DownloadTransferControlRepository;
import com.gallavio.transfer.download.PendingDownload;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import static com.gallavio.client.ui.OpenItemScreen.OpenItemState.*;

/**
 * Accepts a {@link Tuple} and returns its relative {@link OpenItemState}. It also has a map for item
 * messages displayed to the user.
 */
public class OpenItemStateHandler {
    /**
     * Maps each state to a localization key. States without an entry, such as DEFAULT_STATE, have
     * no message, so computeOpenItemStateInfo returns null for them.
     */
    private final static Map<OpenItemState, String> OPEN_ITEM_STATE_INFO_MAP;

    private final Controller controller;
    private final RefreshablePlugin refreshablePlugin;
    /**
     * Null is tolerated: checkPendingUploads then reports no pending upload and the item falls
     * through to the later checks.
     */
    private final PendingUploadRepository pendingUploadRepository;
    /**
     * Null is tolerated in the same way by checkPendingDownloads.
     */
    private final PendingDownloadRepository pendingDownloadRepository;
    /**
     * Only DISCONNECTED and CONNECTED_3G change the outcome; any other status goes straight to the
     * pause checks.
     */
    private final NetworkStatusObserver networkStatusObserver;
    /**
     * Consulted only on CONNECTED_3G for a transfer that is not forced: WIFI_ONLY holds every
     * transfer, WIFI_ONLY_LARGE_ITEMS holds only large ones.
     */
    private final NetworkConstraintObserver networkConstraintObserver;
    private final UploadTransferControlRepository uploadTransferControlRepository;
    private final DownloadTransferControlRepository downloadTransferControlRepository;
    /**
     * Its getWasForced flag makes a non-paused upload report UPLOADING even on low battery.
     */
    private final ForcedUploadRepository forcedUploadRepository;
    private final ForcedDownloadRepository forcedDownloadRepository;
    /**
     * Its last reported status is read, not polled; only LOW turns an active transfer into a
     * battery pause.
     */
    private final BatteryLevelControllerI batteryLevelController;

    static {
        OPEN_ITEM_STATE_INFO_MAP = new HashMap<>();
        OPEN_ITEM_STATE_INFO_MAP.put(UPLOADING,                  "open_item_infobar_uploading");
        OPEN_ITEM_STATE_INFO_MAP.put(SAVING,                     "open_item_infobar_saving");
        OPEN_ITEM_STATE_INFO_MAP.put(NEED_WIFI_TO_UPLOAD,        "open_item_infobar_notuploaded_pendingwifi");
        OPEN_ITEM_STATE_INFO_MAP.put(NEED_WIFI_TO_DOWNLOAD,      "open_item_infobar_notdownloaded_pendingwifi");
        OPEN_ITEM_STATE_INFO_MAP.put(NEED_NETWORK_TO_UPLOAD,     "open_item_infobar_notuploaded_pendingnetwork");
        OPEN_ITEM_STATE_INFO_MAP.put(NEED_NETWORK_TO_DOWNLOAD,   "open_item_infobar_notdownloaded_pendingnetwork");
        OPEN_ITEM_STATE_INFO_MAP.put(UPLOAD_PAUSED,              "open_item_infobar_notuploaded_paused");
        OPEN_ITEM_STATE_INFO_MAP.put(DOWNLOAD_PAUSED,            "open_item_infobar_notdownloaded_paused");
        OPEN_ITEM_STATE_INFO_MAP.put(UPLOAD_PAUSED_BATTERY,      "open_item_infobar_notuploaded_pausedbattery");
        OPEN_ITEM_STATE_INFO_MAP.put(DOWNLOAD_PAUSED_BATTERY,    "open_item_infobar_notdownloaded_pausedbattery");
        OPEN_ITEM_STATE_INFO_MAP.put(NOT_ENOUGH_SPACE,           "open_item_infobar_quota_exceeded");
        // Chosen over NOT_ENOUGH_SPACE only when subscriptions are enabled in the configuration
        // and the subscription button is available in the customization.
        OPEN_ITEM_STATE_INFO_MAP.put(NOT_ENOUGH_SPACE_SUBS_ENABLED,"open_item_infobar_quota_exceeded_subscriptions_enabled");
        OPEN_ITEM_STATE_INFO_MAP.put(REMOTE_ITEM,                "open_item_infobar_not_saved_on_device");
        OPEN_ITEM_STATE_INFO_MAP.put(ITEMOVERMAXSIZE,            "open_item_infobar_oversize");
    }

    /**
     * Default Contructor
     * @param controller            the {@link Controller} instance
     * @param refreshablePlugin     the {@link RefreshablePlugin} instance
     * @param pendingUploadRepository       the {@link PendingUploadRepository} instance
     * @param pendingDownloadRepository     the {@link PendingDownloadRepository} instance
     * @param networkStatusObserver         the {@link NetworkStatusObserver} instance
     * @param networkConstraintObserver     the {@link NetworkConstraintObserver} instance
     * @param uploadTransferControlRepository       the {@link UploadTransferControlRepository} instance
     * @param downloadTransferControlRepository     the {@link DownloadTransferControlRepository} instance
     * @param forcedUploadRepository        the {@link ForcedUploadRepository} instance
     * @param forcedDownloadRepository      the {@link ForcedDownloadRepository} instance
     * @param batteryLevelController        the {@link BatteryLevelControllerI} instance
     */
    public OpenItemStateHandler(Controller controller,
                                RefreshablePlugin refreshablePlugin,
                                PendingUploadRepository pendingUploadRepository,
                                PendingDownloadRepository pendingDownloadRepository,
                                NetworkStatusObserver networkStatusObserver,
                                NetworkConstraintObserver networkConstraintObserver,
                                UploadTransferControlRepository uploadTransferControlRepository,
                                DownloadTransferControlRepository downloadTransferControlRepository,
                                ForcedUploadRepository forcedUploadRepository,
                                ForcedDownloadRepository forcedDownloadRepository,
                                BatteryLevelControllerI batteryLevelController) {

        // Arguments are stored without null checks; only the two pending repositories are
        // null-checked later, while the rest are dereferenced as soon as a pending transfer is
        // found.
        this.controller = controller;
        this.refreshablePlugin = refreshablePlugin;
        this.pendingUploadRepository  = pendingUploadRepository;
        this.pendingDownloadRepository = pendingDownloadRepository;
        this.networkStatusObserver = networkStatusObserver;
        this.networkConstraintObserver = networkConstraintObserver;
        this.uploadTransferControlRepository = uploadTransferControlRepository;
        this.downloadTransferControlRepository = downloadTransferControlRepository;
        this.forcedUploadRepository = forcedUploadRepository;
        this.forcedDownloadRepository = forcedDownloadRepository;
        this.batteryLevelController = batteryLevelController;
    }

    /**
     * Returns the localized info message for the passed {@link OpenItemState}
     * @param openItemState the state
     * @return the localized message, or null if the state has none
     */
    public String computeOpenItemStateInfo(OpenItemState openItemState) {
        // An unmapped state yields a null key here.
        String key = OPEN_ITEM_STATE_INFO_MAP.get(openItemState);
        // A null or empty key both end in a null result instead of a lookup.
        if (StringUtil.isNotNullNorEmpty(key)) {
            return controller.getLocalization().getLanguage(key);
        }
        return null;
    }

    /**
     * Compute the {@link OpenItemState} of the passed {@link Tuple}
     * @param itemTuple
     * @return the {@link OpenItemState}
     */
    public OpenItemState computeOpenItemState(Tuple itemTuple) {
        // A null tuple short-circuits to the default state without querying any repository.
        if (itemTuple == null) {
            return DEFAULT_STATE;
        }

        // check if it as a pending download
        OpenItemState openItemState = checkPendingDownloads(itemTuple);
        if (openItemState != null) {
            return openItemState;
        }

        // check if it is an ITEMOVERMAXSIZE
        if (isItemOverSize(itemTuple)) {
            return ITEMOVERMAXSIZE;
        }

        // check if it as a pending upload
        openItemState = checkPendingUploads(itemTuple);
        if (openItemState != null) {
            return openItemState;
        }

        String itemPath = itemTuple.getStringFieldOrNullIfUndefined(itemTuple.getColIndexOrThrow("item_path"));
        String itemUri = itemTuple.getStringFieldOrNullIfUndefined(itemTuple.getColIndexOrThrow("item_uri"));
        MediaUtils mediaUtils = controller.getMediaUtils();
        // The item counts as on the device if either lookup finds it; the URI lookup runs only
        // when the path lookup fails.
        boolean itemExists = mediaUtils.itemExists(itemPath)|| mediaUtils.itemExistsByUri(itemUri);
        if (!itemExists) {
            // item not on the device
            return REMOTE_ITEM;
        }

        // here check if there is other reason why we are not synced
        if (isItemOverSize(itemTuple)) {

            return ITEMOVERMAXSIZE;
        }

        // Reached only when the item is local, has no pending transfer and is within the size
        // limit.
        return DEFAULT_STATE;
    }

    /**
     * Uses the Controller singleton rather than the injected controller. The comparison is strict:
     * with a limit of 100, an item of size 100 is allowed and one of 101 is oversized.
     */
    private boolean isItemOverSize(Tuple itemTuple) {
        if (itemTuple == null) {
            return false;
        }
        long itemSize = MediaMetadataUtils.getItemSize(itemTuple);
        return itemSize > Controller.getInstance().getCustomization().getMaxAllowedFileSizeForItems();
    }

    /**
     * Returns null when there is nothing pending, which tells computeOpenItemState to go on to the
     * next check; once a download is found a state is always returned.
     */
    protected OpenItemState checkPendingDownloads(Tuple itemTuple) {
        if (pendingDownloadRepository == null) {
            return null;
        }
        // The tuple key is cast to Long, so a tuple with a key of another type fails here with a
        // ClassCastException. The lookup is scoped to this plugin's id.
        PendingDownload download = pendingDownloadRepository.get((Long)itemTuple.getKey(), refreshablePlugin.getId());
        if (download == null) {
            return  null;
        }
        NetworkConstraint constraint = networkConstraintObserver.getStatus();
        NetworkStatus networkStatus = networkStatusObserver.getCurrentStatus();
        // Being offline wins over every other condition, forced downloads included.
        if (networkStatus == NetworkStatus.DISCONNECTED) {
            return NEED_NETWORK_TO_DOWNLOAD;
        }
        // A forced download skips the network constraint entirely. For an unforced one on 3G, a
        // constraint other than the two Wi-Fi ones falls through to the pause check.
        if (networkStatus == NetworkStatus.CONNECTED_3G && !download.isForced()) {
            if (constraint == NetworkConstraint.WIFI_ONLY) {
                return NEED_WIFI_TO_DOWNLOAD;
            }
            if (constraint == NetworkConstraint.WIFI_ONLY_LARGE_ITEMS) {
                if (download.isLargeItem()) {
                    return NEED_WIFI_TO_DOWNLOAD;
                }
                return checkDownloadPaused();
            }
            // at this point no constraint means no pending
            return checkDownloadPaused();
        }
        // Connected on anything other than 3G, the constraint is irrelevant and only pause, forced
        // and battery state decide.
        return checkDownloadPaused();
    }

    /**
     * Mirrors checkPendingDownloads, but checks for a full server after the offline check and
     * before the network constraint. So on 3G with WIFI_ONLY, a full server is reported as a space
     * problem rather than a Wi-Fi wait.
     */
    protected OpenItemState checkPendingUploads(Tuple itemTuple) {
        if (pendingUploadRepository == null) {
            return null;
        }
        PendingUpload upload = pendingUploadRepository.get((Long) itemTuple.getKey(), refreshablePlugin.getId());
        if (upload == null) {
            return  null;
        }
        NetworkConstraint constraint = networkConstraintObserver.getStatus();
        NetworkStatus networkStatus = networkStatusObserver.getCurrentStatus();
        if (networkStatus == NetworkStatus.DISCONNECTED) {
            return NEED_NETWORK_TO_UPLOAD;
        }

        // check only space
        if (upload.isServerFull()) {
            // Both flags must be true for the subscription variant; if either is false, the plain
            // space state is used.
            if (controller.getConfiguration().getSubscriptionsEnabled() &&
                controller.getCustomization().isSubscriptionButtonAvailable()) {
                return NOT_ENOUGH_SPACE_SUBS_ENABLED;
            } else {
                return NOT_ENOUGH_SPACE;
            }
        }

        // Same constraint rules as for downloads, with the upload's own forced and large-item
        // flags.
        if (networkStatus == NetworkStatus.CONNECTED_3G && !upload.isForced()) {
            if (constraint == NetworkConstraint.WIFI_ONLY) {
                return NEED_WIFI_TO_UPLOAD;
            }
            if (constraint == NetworkConstraint.WIFI_ONLY_LARGE_ITEMS) {
                if (upload.isLargeItem()) {
                    return NEED_WIFI_TO_UPLOAD;
                }
                return checkUploadPaused();
            }
            // at this point no constraint means no pending
            return checkUploadPaused();
        }
        return checkUploadPaused();
    }

    /**
     * Precedence is: global pause, then forced flag, then battery. For example, not paused, forced
     * and LOW battery gives UPLOADING; not paused, not forced and LOW battery gives
     * UPLOAD_PAUSED_BATTERY; paused gives UPLOAD_PAUSED whatever the battery.
     */
    private OpenItemState checkUploadPaused() {
        TransferControlStatus currentStatus = uploadTransferControlRepository.getCurrentStatus();
        if (TransferControlStatus.Paused.equals(currentStatus)) {
            return UPLOAD_PAUSED;
        } else {
            if (forcedUploadRepository.getWasForced()) {
                return UPLOADING;
            } else {
                BatteryStatus batteryLevel = batteryLevelController.getLastBatteryStatus();
                if (BatteryStatus.LOW.equals(batteryLevel)) {
                    return UPLOAD_PAUSED_BATTERY;
                } else {
                    return UPLOADING;
                }
            }
        }
    }

    /**
     * Same precedence as checkUploadPaused, but reads the download control, forced and battery
     * sources and reports SAVING as the active state.
     */
    private OpenItemState checkDownloadPaused() {
        TransferControlStatus currentStatus = downloadTransferControlRepository.getCurrentStatus();
        if (TransferControlStatus.Paused.equals(currentStatus)) {
            return DOWNLOAD_PAUSED;
        } else {
            if (forcedDownloadRepository.getWasForced()) {
                return SAVING;
            } else {
                BatteryStatus batteryLevel = batteryLevelController.getLastBatteryStatus();
                if (BatteryStatus.LOW.equals(batteryLevel)) {
                    return DOWNLOAD_PAUSED_BATTERY;
                } else {
                    return SAVING;
                }
            }
        }
    }

}
