package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;

/**
 * Applies the bandwidth saver (Configuration.getBandwidthSaverStatus(): 1 transfers over Wi-Fi
 * only, 2 transfers items larger than Customization.getMaxAllowedFileSizeThresholdForBWS() over
 * Wi-Fi only, any other value is off) to a task that transfers items.
 */
public class BandwidthSaverController {

    private static final int WIFI_ONLY = 1;
    private static final int WIFI_ONLY_LARGE_ITEMS = 2;

    private final Configuration configuration;
    private final Customization customization;
    private final DialogController dialogController;
    private final Localization localization;

    /**
     * A transfer run under the saver. run gets true when the user chose to transfer over mobile
     * data anyway (the items are forced), false when the saver does not stop it or the items
     * are to wait for Wi-Fi.
     */
    public interface ContinueTask {
        void run(boolean forced);

        boolean transfersItemsBiggerThan(long size);
    }

    public BandwidthSaverController(Configuration configuration, Customization customization,
                                    DialogController dialogController, Localization localization) {
        this.configuration = configuration;
        this.customization = customization;
        this.dialogController = dialogController;
        this.localization = localization;
    }

    /**
     * True while the saver is on and the device is not on Wi-Fi.
     */
    public boolean isBandwidthSaverNeeded() {
        return configuration.isBandwidthSaverEnabled()
                && !PlatformFactory.createNetworkStatus().isWiFiConnected();
    }

    /**
     * Runs the task at once when the current network policy lets its largest item through.
     * Otherwise it asks the user: "continue" runs the task forced; "wait for Wi-Fi" runs it
     * unforced when its transfers can wait in the queue (allowedOnMobileNetwork for downloads,
     * upload for uploads) and drops it when it cannot (e.g. streaming a video). Quiet skips the
     * question and takes the second answer.
     */
    public void performTaskUnderBandwidthSaverControl(Screen screen, ContinueTask task,
                                                      boolean allowedOnMobileNetwork,
                                                      boolean upload, boolean quiet) {
        NetworkTransferPolicy policy = new NetworkTransferPolicy(PlatformFactory.createNetworkStatus(),
                configuration.getBandwidthSaverStatus(), customization.getMaxAllowedFileSizeThresholdForBWS());
        if (policy.isTaskAllowed(task)) {
            task.run(false);
            return;
        }
        boolean canWait = allowedOnMobileNetwork || upload;
        Runnable onWait = () -> {
            if (canWait) {
                task.run(false);
            }
        };
        if (quiet) {
            onWait.run();
            return;
        }
        String message = localization.getLanguage(upload
                ? "bandwidth_saver_upload_question" : "bandwidth_saver_download_question");
        dialogController.askTwoAnswersQuestion(screen, message,
                () -> task.run(true), localization.getLanguage("bandwidth_saver_continue"),
                onWait, localization.getLanguage(canWait ? "bandwidth_saver_wait_for_wifi" : "dialog_cancel"));
    }

    /**
     * The saver's rule on one network, read once: on Wi-Fi everything goes; off Wi-Fi, status 1
     * stops every transfer and status 2 the items larger than the threshold.
     */
    public static class NetworkTransferPolicy {

        private final boolean wifiConnected;
        private final int bandwidthSaverStatus;
        private final long largeItemThreshold;

        NetworkTransferPolicy(NetworkStatus networkStatus, int bandwidthSaverStatus, long largeItemThreshold) {
            this.wifiConnected = networkStatus.isWiFiConnected();
            this.bandwidthSaverStatus = bandwidthSaverStatus;
            this.largeItemThreshold = largeItemThreshold;
        }

        public static NetworkTransferPolicy getCurrentNetworkPolicy() {
            Controller controller = Controller.getInstance();
            return new NetworkTransferPolicy(PlatformFactory.createNetworkStatus(),
                    controller.getConfiguration().getBandwidthSaverStatus(),
                    controller.getCustomization().getMaxAllowedFileSizeThresholdForBWS());
        }

        public boolean isTransferAllowed(long itemSize) {
            if (wifiConnected) {
                return true;
            }
            switch (bandwidthSaverStatus) {
                case WIFI_ONLY:
                    return false;
                case WIFI_ONLY_LARGE_ITEMS:
                    return itemSize <= largeItemThreshold;
                default:
                    return true;
            }
        }

        private boolean isTaskAllowed(ContinueTask task) {
            if (wifiConnected) {
                return true;
            }
            switch (bandwidthSaverStatus) {
                case WIFI_ONLY:
                    return false;
                case WIFI_ONLY_LARGE_ITEMS:
                    return !task.transfersItemsBiggerThan(largeItemThreshold);
                default:
                    return true;
            }
        }
    }
}
