package com.gallavio.client.controller;

import android.app.Activity;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.functional.Optional;
import com.gallavio.util.Log;

/**
 * This is a helper class that helps the display of Upgrade button
 * into the main screens.
 * Depending on configuration, the button must open native app
 * or external site.
 */
public class SubscriptionHelper {

    private static final String UPDATE_PLAN = "updatePlan";

    private String TAG_LOG = SubscriptionHelper.class.getSimpleName();

    protected Controller controller;

    protected DisplayManager displayManager;

    protected Configuration configuration;

    protected Localization localization;

    protected Customization customization;

    /**
     * Pulls every collaborator from the Controller singleton. The five-argument constructor takes
     * them explicitly instead.
     */
    public SubscriptionHelper() {
        Controller controller = Controller.getInstance();
        this.configuration = controller.getConfiguration();
        this.customization = controller.getCustomization();
        this.displayManager = controller.getDisplayManager();
        this.localization = controller.getLocalization();
        this.controller = controller;
    }

    public SubscriptionHelper(Configuration configuration,
                              Customization customization,
                              DisplayManager displayManager,
                              Localization localization,
                              Controller controller) {
        this.configuration = configuration;
        this.customization = customization;
        this.displayManager = displayManager;
        this.localization = localization;
        this.controller = controller;
    }

    public static SubscriptionHelper getNewInstance() {
        return new SubscriptionHelper();
    }

    /**
     * Shows the subscription app screen.
     */
    protected void showSubscriptionNativeScreen() {
        Log.debug(TAG_LOG, () -> "Opening subscription app screen");
        try {
            // Nothing is shown while offline. The display manager reports the missing connection
            // itself.
            if (displayManager.isConnectionAvailableOrDisplayMessage()) {
                displayManager.showScreen(Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID,
                        UPDATE_PLAN,
                        null);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the calling screen keeps running.
            Log.error(TAG_LOG, () -> "Cannot show choose subscription screen", e);
        }
    }

    /**
     * Upgrade entry is either the button or the link.
     *
     * @return true if the entry is visible in the side menu, otherwise false.
     */
    public boolean isUpgradeEntryVisibleInSideMenu() {
        // The button needs isExternalUpgradeLinkUrl false and the link needs it true, so at most
        // one of the two can hold.
        return isSubscriptionButtonAvailable() || isUpgradeLinkAvailable();
    }

    /**
     * Tells if the Terminate service button must be shown.
     *
     * @return true if available, if not false.
     */
    public boolean isTerminateButtonAvailable() {

        final boolean subscriptionsEnabled = configuration.getSubscriptionsEnabled();
        // Read through the Controller singleton rather than the customization field, so the
        // five-argument constructor does not control this flag.
        final boolean terminateServiceButtonShown = Controller.getInstance().getCustomization()
                .isTerminateServiceButtonShown();
        final boolean externalUpgradeLinkUrl = customization.isExternalUpgradeLinkUrl();
        // Hidden whenever an external upgrade link is configured, even with subscriptions enabled.
        return  subscriptionsEnabled && terminateServiceButtonShown && !externalUpgradeLinkUrl;
    }

    /**
     * Tells if the Subscription button must be shown.
     *
     * @return true if available, if not false.
     */
    public boolean isSubscriptionButtonAvailable() {

        final boolean subscriptionsEnabled = configuration.getSubscriptionsEnabled();
        final boolean subscriptionButtonAvailable = customization.isSubscriptionButtonAvailable();
        final boolean externalUpgradeLinkUrl = customization.isExternalUpgradeLinkUrl();
        return subscriptionButtonAvailable && subscriptionsEnabled && !externalUpgradeLinkUrl;
    }

    /**
     * Tells if the Upgrade link must be shown.
     *
     * @return true if available, if not false.
     */
    public boolean isUpgradeLinkAvailable() {
        final boolean subscriptionsEnabled = configuration.getSubscriptionsEnabled();
        final boolean externalUpgradeLinkUrl =  customization.isExternalUpgradeLinkUrl();
        // The forced-shown flag lets the link appear with subscriptions disabled, but only when
        // the upgrade target is an external URL.
        return (customization.externalUpgradeLinkButtonForcedToShown() || subscriptionsEnabled) && externalUpgradeLinkUrl;
    }

    /**
     * Navigates to the subscription screen.
     * The screen can be:
     *  - web
     *  - native
     *
     */
    public void showSubscriptionScreenActivity(Optional<Activity> activity) {
        // The native screen wins when the button applies; otherwise the web page opens only for
        // the link case. If neither applies, nothing happens.
        if (isSubscriptionButtonAvailable()) {
            showSubscriptionNativeScreen();
        } else if (isUpgradeEntryVisibleInSideMenu()) {
            showSubscriptionWebPageActivity(activity);
        }
    }

    /**
     * Same as showSubscriptionWebPage, except the caller's Optional activity is handed to the
     * storage controller as it is.
     */
    private void showSubscriptionWebPageActivity(Optional<Activity> currentActivity) {
        Log.debug(TAG_LOG, () -> "Opening subscription external link");
        try {
            // Without SSO the configured URL opens directly. With SSO the link is fetched first
            // and AccountSettingsStorageController opens the page.
            if (!customization.externalUpgradeLinkWithSSOIntegration()) {
                controller.getDisplayManager().nativeOpenUrl(customization.getExternalUpgradeLinkUrl());
            } else {
                AccountSettingsStorageController storageController =
                        new AccountSettingsStorageController(controller, currentActivity);
                storageController.fetchLinkAndOpenWebPage();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot show choose subscription screen (via link)", e);
        }
    }



    /**
     * Navigates to the subscription screen.
     * The screen can be:
     *  - web
     *  - native
     *
     * @param currScreen current displayed screen.
     */
    public void showSubscriptionScreen(Optional<Screen> currScreen) {
        // Same selection rule as showSubscriptionScreenActivity: native first, then the web link,
        // else nothing.
        if (isSubscriptionButtonAvailable()) {
            showSubscriptionNativeScreen();
        } else if (isUpgradeEntryVisibleInSideMenu()) {
            showSubscriptionWebPage(currScreen);
        }
    }

    private void showSubscriptionWebPage(Optional<Screen> currScreen) {
        Log.debug(TAG_LOG, () -> "Opening subscription external link");
        try {
            if (!customization.externalUpgradeLinkWithSSOIntegration()) {
                controller.getDisplayManager().nativeOpenUrl(customization.getExternalUpgradeLinkUrl());
            } else {
                // The screen's UI object is cast to Activity. Any exception from this step ends in
                // the catch below and is only logged.
                Activity currentActivity = (Activity)currScreen.get().getUiScreen();
                AccountSettingsStorageController storageController = new AccountSettingsStorageController(controller, Optional.of(currentActivity));
                storageController.fetchLinkAndOpenWebPage();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot show choose subscription screen (via link)", e);
        }
    }

}
