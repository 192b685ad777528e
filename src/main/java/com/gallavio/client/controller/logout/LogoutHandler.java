/*
 * Turns logout requests into one of four logout reasons. The requests come from direct calls and
 * from LogoutTrigger messages on the bus. When the auth type is 1 and the OAuth login screen type
 * is SSO, a logout screen is opened with the reason in its Bundle. Otherwise, or if opening that
 * screen throws, InternalLogoutHandler clears session state and chooses the screen to restart
 * from. Its logout cancels refreshes and network tasks, marks the configuration for a fresh login,
 * and saves it. A background thread then clears SAPI cookies and the store unless both OAuth2
 * tokens are stored.
 */
package com.gallavio.client.controller.logout;

import android.os.Bundle;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.RefreshTrigger;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.engine.CancellableTask;
import com.gallavio.client.sso.SSOManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.concurrent.Task;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncI;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

/**
 * This class is designed to handle all the logout triggers fired by different
 * parts of the application.
 */
public class LogoutHandler {

    /**
     * Bundle key for the logout screen; its value is one of the four LOGOUT_ reason codes below.
     */
    public static final String LOGOUT_ACTIVITY_MODE = "logout_activity_mode";
    public static final int LOGOUT_FROM_ACCOUNT_SETTING = 0;
    public static final int LOGOUT_USER_DISABLED = 1;
    public static final int LOGOUT_INVALID_CREDENTIALS = 2;
    public static final int LOGOUT_USER_DELETED = 3;

    private static final String TAG_LOG = "LogoutHandler";

    final private Controller controller;
    final private DisplayManager displayManager;
    final private IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener;

    /**
     * Built in the constructor; not final and protected, so it can be replaced after construction.
     */
    protected InternalLogoutHandler internalLogoutHandler;

    private LogoutMessageHandler logoutMessageHandler;

    /**
     * Factory that takes the display manager from the controller and uses the ContactsSync
     * singleton.
     */
    public static LogoutHandler from(
            Controller controller,
            IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener
    ) {
        return new LogoutHandler(
                controller,
                controller.getDisplayManager(),
                invalidCredentialsLogoutListener,
                ContactsSync.getInstance()
        );
    }

    /**
     * Package-private so a display manager and contacts sync can be passed in directly.
     */
    LogoutHandler(
            Controller controller,
            DisplayManager displayManager,
            IInvalidCredentialsLogoutListener invalidCredentialsLogoutListener,
            ContactsSyncI contactsSync
    ) {
        this.controller = controller;
        this.displayManager = displayManager;
        this.internalLogoutHandler = new InternalLogoutHandler(controller, contactsSync, displayManager);
        this.logoutMessageHandler = new LogoutMessageHandler();
        this.invalidCredentialsLogoutListener = invalidCredentialsLogoutListener;
        // Registration comes after every field is assigned, because the message handler reads
        // controller and calls this object's logout methods.
        BusService.registerMessageHandler(LogoutTrigger.class, logoutMessageHandler);
    }

    // logout triggered from the account settings screen
    public void logoutAccountSettingScreen() {
        // Any exception from the SSO check or from opening the screen is caught,
        // ClassNotFoundException included, and the internal logout runs instead; the return
        // happens only once the screen was requested.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_FROM_ACCOUNT_SETTING);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,
                    () -> "Error starting the logout activity (logout from settings): " +
                            "run the normal logout code instead", e);
        }
        internalLogoutHandler.logoutAccountSettingScreen();
    }

    public void logoutUserDisabled() {
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_USER_DISABLED);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,
                    () -> "Error starting the logout activity (logout disabled): " +
                            "run the normal logout code instead", e);
        }
        internalLogoutHandler.logoutUserDisabled();
    }

    // trigger of logout for deleted user account
    public void logoutUserDeleted() {
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_USER_DELETED);
                return;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,
                    () -> "Error starting the logout activity (logout deleted): " +
                            "run the normal logout code instead", e);
        }
        internalLogoutHandler.logoutUserDeleted();
    }

    // trigger of logout for invalid credentials
    public void logoutInvalidCredentials() {
        // Unlike the other three triggers there is no return, so the finally block always runs:
        // whether the SSO screen opened, was skipped or failed.
        try {
            if (isSSOAuthenticationType()) {
                showLogoutActivity(LOGOUT_INVALID_CREDENTIALS);
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,
                    () -> "Error starting the logout activity (invalid credentials)", e);
        } finally {
            internalLogoutHandler.logoutInvalidCredentials();
            // Called only after the internal logout returns; if that throws, the listener is
            // skipped.
            invalidCredentialsLogoutListener.onInvalidCredentialsLogout();
        }
    }

    /**
     * Performs the logout without navigating to any screen.
     */
    protected void logout() {
        internalLogoutHandler.logout();
    }

    /**
     * Both conditions must hold; for example, auth type 1 with the MOBILECONNECT screen type
     * returns false, so the internal path runs.
     */
    private boolean isSSOAuthenticationType() {
        return controller.getConfiguration().getAuthType() == 1 &&
                controller.getCustomization().getOauthLoginScreenType() ==
                        Customization.OAuthLoginScreenType.SSO;
    }

    /**
     * The class from SSOManager is cast unchecked to a Screen type. A ClassNotFoundException is
     * not caught here but in the calling trigger method, which then falls back.
     */
    private void showLogoutActivity(int reason) throws ClassNotFoundException {
        Class<?> c = SSOManager.getNewInstance().getLogoutActivityClass();
        Bundle options = new Bundle();
        options.putInt(LOGOUT_ACTIVITY_MODE, reason);
        displayManager.showScreen((Class<? extends com.gallavio.client.ui.Screen>) c, options, true);

    }

    /**
     * Cancels from its own thread so logout does not wait on the loop; only tasks that are
     * CancellableTask instances are cancelled, the rest are left running.
     */
    private static class CancelNetworkTasks extends Thread {

        final Controller controller;

        public CancelNetworkTasks(Controller controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            for(Task task : controller.getNetworkTaskExecutor().getTasks()) {

                if(task instanceof CancellableTask) {

                    final CancellableTask cancellableTask = (CancellableTask) task;
                    Log.info(TAG_LOG, () -> "Cancelling task " + cancellableTask.getId());

                    cancellableTask.cancel();
                }
            }
        }
    }

    // LogoutMessageHandler in charge to handle invalid credentials scenario and user disabled.
    private class LogoutMessageHandler implements BusMessageHandler {

        @Override
        public boolean runOnSeparateThread() {
            return false;
        }

        @Override
        public void receiveMessage(BusMessage message) {
            if (message instanceof LogoutTrigger) {
                LogoutTrigger lt = (LogoutTrigger)message;

                Log.debug(TAG_LOG, () -> "Received LogoutTrigger, Cause: " + lt.getCause());

                Configuration configuration = controller.getConfiguration();
                // InternalLogoutHandler.logout sets this flag, so once a logout has run, later
                // triggers are dropped until the flag is cleared.
                if(configuration.isCredentialsCheckPending()) {
                    // logout must not be triggered in case a credential check is running
                    return;
                }
                // UserDisabled and UserDeleted set their dialog flag before logging out; every
                // other cause is handled as invalid credentials.
                if (lt.getCause() == AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.UserDisabled) {
                    configuration.setUserDisabledDialog(true);
                    logoutUserDisabled();
                } else if (lt.getCause() == AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.UserDeleted) {
                    configuration.setUserDeletedDialog(true);
                    logoutUserDeleted();
                } else {
                    // Acts as a latch: the first invalid-credentials trigger sets the flag and
                    // logs out, and later ones do nothing while it stays set.
                    if (!configuration.isForceLogoutWarning()) {
                        if (controller.getConfiguration().getAuthType() == 1) {
                            // Only set when the auth type is 1.
                            configuration.setOauth2ForcedToLogout(true);
                        }
                        // set the flag ForceLogoutWarning, so that further triggers
                        // are ignored while it is set
                        configuration.setForceLogoutWarning(true);
                        logoutInvalidCredentials();
                    }
                }
            }
        }
    }

    /**
     * InternalLogoutHandler should be invoked only with logout.
     * InternalLogoutHandler can be considered a utils class.
     * 
     * Do not use InternalLogoutHandler, use LogoutHandler.
     */
    public static class InternalLogoutHandler {

        final Controller controller;
        final ContactsSyncI contactsSync;
        final DisplayManager displayManager;

        public InternalLogoutHandler(
                Controller controller, 
                ContactsSyncI contactsSync, 
                DisplayManager displayManager
        ) {
            this.controller = controller;
            this.contactsSync = contactsSync;
            this.displayManager = displayManager;
        }

        /**
         * Passes false, so a non-OAuth setup with mobile signup enabled restarts from the welcome
         * or onboarding screen.
         */
        public void logoutAccountSettingScreen() {
            logout();
            try {
                Controller.ScreenID toScreen = getScreenToRestartFrom(false);
                displayManager.showScreen(toScreen, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        public void logoutUserDisabled() {
            logout();
            // With auth type 1 the session is cleared but no screen is shown from here.
            if (isOauthAuthenticationType()) {
                // no screen is shown here for OAuth2
                return;
            }
            try {
                Controller.ScreenID toScreen = getScreenToRestartFrom(false);
                displayManager.showScreen(toScreen, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        public void logoutUserDeleted() {
            logout();
            try {
                Controller.ScreenID toScreen = getScreenToRestartFrom(false);
                displayManager.showScreen(toScreen, true);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        /**
         * Credentials are reset after logout. In the background a notification replaces the
         * screen. In the foreground, passing true makes a non-OAuth setup always go to
         * LOGIN_SCREEN_ID.
         */
        public void logoutInvalidCredentials() {
            logout();
            invalidateCredentials();
            try {
                if (displayManager.isAppInBackground()) {
                    Log.trace(TAG_LOG, () -> "Show notification force logout because credentials incorrect");
                    controller.getNotificationController()
                            .showNotificationChangedCredentials();
                } else {
                    Controller.ScreenID toScreen = getScreenToRestartFrom(true);
                    displayManager.showScreen(toScreen, true);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Unable to logout", e);
            }
        }

        /**
         * Cancels the running tasks, updates the configuration for the next login
         * and resets the SAPI session.
         */
        protected void logout() {
            // Tasks are cancelled before the flags are written, and the configuration is saved
            // before the cookie and store reset starts.
            Log.debug(TAG_LOG, () -> "logout fired");

            Configuration configuration = controller.getConfiguration();

            cancelRunningTasks();
            contactsSync.scheduler().disable();

            configuration.setEmailRequestPending(true);
            // Setting this makes LogoutMessageHandler ignore further LogoutTrigger messages.
            configuration.setCredentialsCheckPending(true);
            controller.getNotificationController().disableNotifications();

            configuration.setNewAccountCreated(false);
            configuration.setMediaVeryFirstSync(true);

            // Save all the configuration values
            configuration.save();

            // Not joined, so logout returns before cookies and the store are cleared; the token
            // check reads the configuration when the thread runs.
            new Thread() {
                @Override
                public void run() {
                    // Removes the SAPI cookies and resets the store unless the OAuth2 tokens are saved
                    if(!isAccessTokenSaved()) {
                        PlatformFactory.createHttpConnectionAdapterForSapi().resetCookies();
                        SapiStore.getInstance().reset();
                    }
                }
            }.start();
        }

        private void cancelRunningTasks() {
            RefreshTrigger refreshTrigger = controller.getRefreshTrigger();
            // The refresh is cancelled synchronously, but network task cancellation runs on its
            // own thread and is not awaited.
            if(refreshTrigger.isRefreshInProgress()) {
                refreshTrigger.cancelRefresh();
            }

            LogoutHandler.CancelNetworkTasks cancelNetworkTasks =
                    new LogoutHandler.CancelNetworkTasks(controller);
            cancelNetworkTasks.start();
        }

        public boolean isAccessTokenSaved() {
            Configuration configuration = controller.getConfiguration();
            // True only when both tokens are non-null and non-empty; an access token with an empty
            // refresh token gives false, so cookies and store are reset.
            return (!(configuration.getOAuth2AccessToken() == null
                    || configuration.getOAuth2AccessToken().isEmpty()) &&
                    !(configuration.getOAuth2RefreshToken() == null
                            || configuration.getOAuth2RefreshToken().isEmpty()));
        }

        /**
         * Returns the screen to show after the logout
         */
        protected Controller.ScreenID getScreenToRestartFrom(boolean invalidCredentialsDueToForceLogout) {

            // Final with no initializer, so each branch must assign it exactly once.
            final Controller.ScreenID result;

            // For auth type 1 the choice depends on the login screen type: MOBILECONNECT goes to
            // welcome or onboarding, SSO to SSO_LOGIN_SCREEN_ID, any other type to the OAuth2 web
            // view. Otherwise, mobile signup enabled with false goes to welcome, while true gives
            // LOGIN_SCREEN_ID.
            if (isOauthAuthenticationType()) {
                switch (controller.getCustomization().getOauthLoginScreenType()) {
                    case MOBILECONNECT:
                        result = getWelcomeScreenId();
                        break;
                    case SSO:
                        result = Controller.ScreenID.SSO_LOGIN_SCREEN_ID;
                        break;
                    default:
                        result = Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID;
                        break;
                }
            } else {
                // not OAuth
                if (controller.getCustomization().getMobileSignupEnabled() &&
                        !invalidCredentialsDueToForceLogout) {
                    result = getWelcomeScreenId();
                } else {
                    result = Controller.ScreenID.LOGIN_SCREEN_ID;
                }
            }
            return result;
        }

        private void invalidateCredentials() {
            Controller controller = this.controller;
            // The field is final and set in the constructor, so this returns early only if the
            // handler was built with a null controller.
            if (controller == null) {
                return;
            }
            controller.getConfiguration().getCredentialsProvider().resetCredentials();
        }

        private boolean isOauthAuthenticationType() {
             return controller.getConfiguration().getAuthType() == 1;
        }

        private Controller.ScreenID getWelcomeScreenId() {
            // The new onboarding flow, when enabled, takes the place of the welcome screen.
            if (controller.getCustomization().getUseNewOnboardingFlow()) {
                return Controller.ScreenID.ONBOARDING_SCREEN_ID;
            }
            return Controller.ScreenID.WELCOME_SCREEN_ID;
        }
    }
}
