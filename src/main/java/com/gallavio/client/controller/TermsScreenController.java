/*
 * Drives the terms-of-service screen. initScreen stores the screen that nextScreen and
 * onAcceptButtonClicked then use, so it must be called first. Accepting checks connectivity before
 * moving on to sign-up or refreshing the terms. nextScreen reads the accepted flag from the
 * repository: when true it advances the screen, and otherwise it shows a generic error and logs
 * the account out. The lifecycle callbacks do nothing.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.TermsOfServiceScreen;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.util.Log;

public class TermsScreenController implements ScreenController {

    private static final String TAG_LOG = "TermsScreenController";

    private final Controller controller;
    private final DisplayManager displayManager;
    private final Configuration configuration;
    private final NetworkStatus networkStatus;
    private final ITermsAndConditionRepository termsAndConditionRepository;

    private TermsOfServiceScreen termsScreen;

    public TermsScreenController(Controller controller,
            ITermsAndConditionRepository termsAndConditionRepository) {
        this.controller = controller;
        this.configuration = controller.getConfiguration();
        this.displayManager = controller.getDisplayManager();
        // Taken from the platform factory; if it yields null, onAcceptButtonClicked skips the
        // connectivity check.
        this.networkStatus = PlatformFactory.createNetworkStatus();
        this.termsAndConditionRepository = termsAndConditionRepository;
    }

    public void initScreen(TermsOfServiceScreen screen, String firstArg) {
        this.termsScreen = screen;
    }

    @Override
    public void onDestroy() {
        // Nothing to do
    }

    @Override
    public void onResume(Screen screen) {
        // Nothing to do
    }

    @Override
    public void onPause() {
        // Nothing to do
    }

    public void exitApp() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Exiting application");
        }
        try {
            // Any exception from the logout is logged and swallowed, so nextScreen returns
            // normally.
            controller.getLogoutHandler().logoutAccountSettingScreen();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot instantiate next screen", e);
        }
    }

    public void nextScreen() {
        // blockingGet blocks the calling thread until the repository emits the accepted flag.
        Boolean accepted = (Boolean) termsAndConditionRepository.isTermsAndConditionsAccepted().blockingGet();
        if (!accepted) {
            if (Log.isLoggable(3)) {
                Log.debug(TAG_LOG, "Terms not accepted");
            }
            Localization localization = controller.getLocalization();
            String errorMessage = localization.getLanguage("share_error_generic_error");
            displayManager.showMessage(termsScreen, errorMessage);
            exitApp();
        } else {
            termsScreen.goToNextScreen();
        }
    }

    public void onAcceptButtonClicked(boolean isNextFlag) {
        // When offline, only a message is shown and neither the screen nor the terms change.
        if (networkStatus != null && !networkStatus.isConnected()) {
            Localization localization = controller.getLocalization();
            displayManager.showMessage(termsScreen,
                    localization.getLanguage("terms_and_conditions_network_error"));
        } else if (isNextFlag) {
            // Opens sign-up, then finishes the terms screen; when the flag is false the terms are
            // refreshed in place instead.
            displayManager.showScreen(Controller.ScreenID.SIGNUP_SCREEN_ID);
            termsScreen.finish();
        } else {
            termsScreen.updateTermsOfUse();
        }
    }
}
