/*
 * Runs a user login against the server on a background thread and drives the UI and local state
 * through its outcome. login() clears the SAPI store and starts a SapiLoginThread, whose
 * executeLoginOperation checks connectivity, shows a progress dialog, logs in and reads the
 * profile. It then calls performPostLoginTasks on success or loginFailed on any exception. Both
 * outcome paths hide the progress dialog, whose id is kept in a static field, so one dialog is
 * tracked across all instances. Failures branch on the SAPI error code: HTTP-402 may lead to the
 * plan selection screen, HTTP-403 to the user-disabled handler, and anything else to a localized
 * message.
 */
package com.gallavio.client.controller;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.account.SubscriptionInfo;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.localization.LocalizationUtils;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.OAuth2WebViewScreen;
import com.gallavio.client.ui.Screen;
import com.gallavio.dal.DiscardedFeatureRepository;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.functional.Optional;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.preferences.Store;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;

import javax.annotation.Nullable;

public abstract class AuthenticationController {

    /**
     * Store key under which performPostLoginTasks writes the wall-clock time in milliseconds of
     * the last successful login.
     */
    public static final String STORE_KEY_LAST_AUTH_TIMESTAMP = "STORE_KEY_LAST_AUTH_TIMESTAMP";

    private static final String TAG_LOG = "AuthenticationController";

    //
    // Progress dialog id
    //
    private static int pDialogId = -1;

    protected Screen screen;
    protected Controller controller;
    protected Configuration configuration;
    protected Localization localization;
    protected DisplayManager displayManager;
    protected RefreshablePluginManager refreshablePluginManager;
    protected NetworkStatus networkStatus;
    protected UserDataDeleter userDataDeleter;

    /**
     * Empty until setAcceptTermsAndConditionsTask supplies a task; when present it runs during the
     * post-login tasks and can cut them short.
     */
    protected Optional<AcceptTermsAndConditionsTaskI> acceptTermsAndConditionsTask = Optional.empty();

    /**
     * Notified only after the post-login steps have run and the terms task, if any, has not
     * reported the user as deleted.
     */
    protected final LoginSuccessfulListener loginSuccessfulListener;

    /**
     * The setter can store null here, so the field is read through getUserDisabledHandler, which
     * recreates the default when needed.
     */
    private IUserDisabledHandler userDisabledHandler;

    private final DialogManager dialogManager;

    protected final Store store;

    public void setUserDisabledHandler(IUserDisabledHandler userDisabledHandler) {
        this.userDisabledHandler = userDisabledHandler;
    }

    /**
     * Configuration, localization, display manager, plugin manager and store are read from the
     * controller once, here; a null userDisabledHandler is replaced by the default one, which
     * shows a localized message.
     */
    public AuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener loginSuccessfulListener, @Nullable IUserDisabledHandler userDisabledHandler, DialogManager dialogManager) {

        this.dialogManager = dialogManager;

        this.screen = screen;
        this.controller = controller;

        this.configuration = controller.getConfiguration();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.refreshablePluginManager = controller.getRefreshablePluginManager();
        this.networkStatus = PlatformFactory.createNetworkStatus();
        this.userDataDeleter = PlatformFactory.createUserDataDeleter(controller);

        this.loginSuccessfulListener = loginSuccessfulListener;
        this.userDisabledHandler = (userDisabledHandler == null) ? createUserDisabledHandler() : userDisabledHandler;
        this.store = controller.getStore();
    }

    public AuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener loginSuccessfulListener, DialogManager dialogManager) {
        this(screen, controller, loginSuccessfulListener, null, dialogManager);
    }

    /**
     * Passing null clears any task set earlier.
     */
    public void setAcceptTermsAndConditionsTask(AcceptTermsAndConditionsTaskI task) {
        this.acceptTermsAndConditionsTask = Optional.ofNullable(task);
    }

    /**
     * The SAPI store is reset before the thread starts, so the login does not see state left by an
     * earlier session; the call returns at once, and the result is reported through the listener
     * or the failure dialogs.
     */
    public void login() {
        SapiStore.getInstance().reset();
        getSapiLoginThread().start();
    }

    /**
     * Subclasses can override this to supply a thread with a different login flow; login() starts
     * whatever is returned.
     */
    protected SapiLoginThread getSapiLoginThread() {
        return new SapiLoginThread();
    }

    protected class SapiLoginThread extends Thread {

        @Override
        public void run() {
            executeLoginOperation();
        }

        /**
         * Public, so it can also be run directly on the caller's thread instead of through
         * start().
         */
        public void executeLoginOperation() {

            // When offline it returns before the try block, so no progress dialog is shown,
            // loginFailed is not called and the configuration is not saved; a null networkStatus
            // skips this check.
            if (networkStatus != null && !networkStatus.isConnected()) {
                showMessage(localization.getLanguage("login_signin_network_error"));
                return;
            }

            try {
                //
                // Raise the log level temporarily and login user
                //
                configuration.setTempLogLevel(3);

                // Read before the login so it can be compared with the userid of the profile
                // fetched afterwards.
                String oldUserName = configuration.getProfileModel().getUserid();

                loginStarted();

                createSapiSyncHandler().login();

                ProfileModel profile = createProfileHelper().getUserProfile();
                String userName = configuration.getUsername();
                // If the configured username is empty the username is the profile userid.
                if (StringUtil.isNullOrEmpty(configuration.getUsername())) {
                    userName = profile.getUserid();
                }

                // Applies only to OAuth2 credentials: a previous userid that differs from the new
                // profile's userid marks the account as changed. For example, old "a" and new "b"
                // sets the flag, while an old value of null, as on a first login, leaves it
                // untouched.
                if(configuration.getCredentialsProvider().isOAuth2Credentials() && (oldUserName != null)
                        && profile.getUserid()!=null && !oldUserName.equals(profile.getUserid())){
                    configuration.setLoginAccountChanged(true);
                    configuration.save();
                }

                // Cleared only on this success path; loginFailed sets it back to true.
                configuration.setCredentialsCheckPending(false);

                startServerCapsCheck();
                checkLanguage();

                performPostLoginTasks(userName);

            } catch (SapiException se) {
                loginFailed(se);
                // A 403 triggers both loginFailed, which also calls the user-disabled handler, and
                // a bus LogoutTrigger with cause UserDisabled.
                if ("HTTP-403".equals(se.getCode())) {
                    Log.debug(TAG_LOG, "Sending message after 403 error");
                    Bus.getInstance().sendMessage(new LogoutTrigger(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.UserDisabled));
                }
            } catch (Exception e) {
                loginFailed(e);
            } finally {
                // Runs on every path through the try, including failures, and undoes the temporary
                // log level 3 set above.
                configuration.restoreLogLevel();
                // We save the configuration independently from the login
                // success or failure since these settings should be updated
                // in any case.
                configuration.save();
            }
        }

        protected void checkLanguage() {
            UserLanguageHandler handler = new UserLanguageHandler(controller);
            handler.saveUserLanguageStatus(false);
        }

        protected void startServerCapsCheck() {
            SubscriptionHandler subscriptionHandler = getSubscriptionHandler();
            ServerCapsHandler serverCapsHandler = new ServerCapsHandler(configuration, subscriptionHandler);
            serverCapsHandler.startServerCapsCheck(false, false);
        }

        private void loginStarted() {

            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Login started");
            }

            String pMessage = localization.getLanguage("logging_in_message");

            showProgressDialog(pMessage);
        }
    }

    /**
     * Exceptions thrown here propagate; when called from executeLoginOperation they are caught
     * there and routed to loginFailed. The finally block hides the progress dialog whether the
     * steps complete, return early or throw.
     */
    public void performPostLoginTasks(String userName) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "performPostLoginTasks");
        }

        try {

            AnalyticsExtras account = new AnalyticsExtras();
            account.put(ExtraKey.PHASE, ExtraValue.ACCOUNT_PHASE_SUCCESSFUL);
            Analytics.monitor.sendEvent(Event.LOGIN, account);

            controller.getExternalServices().refreshAllServices(null);

            // Refresh the family list and the current family member status
            FamilyHubActionHandler fhHandler = new FamilyHubActionHandler(controller);
            fhHandler.updateFamilyMembersAndEnabledStatus();

            if (acceptTermsAndConditionsTask.isPresent()) {
                AcceptTermsAndConditionsTaskI.Result runResult = acceptTermsAndConditionsTask.get().run();
                // When the terms task reports the user as deleted, the remaining steps are
                // skipped: the listener is not notified and no timestamps are written.
                if (runResult == AcceptTermsAndConditionsTaskI.Result.USER_DELETED)
                    return;
            }

            displayManager.cancelAllCroutons(screen.getUiScreen());

            controller.getConfiguration().setForceLogoutWarning(false);

            loginSuccessfulListener.onLoginSuccessful();

            // Both timestamps record the moment of login in milliseconds since the epoch.
            configuration.setLastNativeNotificationUserAlertTimestamp(System.currentTimeMillis());
            store.put(STORE_KEY_LAST_AUTH_TIMESTAMP, System.currentTimeMillis());

            // Resets the auto import timestamps
            AutoImportSchedulerI autoImportScheduler = PlatformFactory.createAutoImportScheduler();
            autoImportScheduler.resetTimestamps();
            // the items found before are the scanners': a refresh of the media sources scans them
            PlatformFactory.createRefreshScheduler().schedule(false,
                    controller.getRefreshablePluginManager().getMediaRefreshablePluginIds());
        } finally {
            hideProgressDialog();
        }
    }

    /**
     * The id goes into the static pDialogId and replaces any earlier one, so a hideProgressDialog
     * call from any instance dismisses the most recent dialog.
     */
    private void showProgressDialog(String pMessage) {
        int id = displayManager.showProgressDialog(screen, pMessage);
        pDialogId = id;
    }

    /**
     * The id is reset to -1 after dismissing, so a later call, such as the one in
     * performPostLoginTasks' finally block, does nothing if no new dialog was shown.
     */
    private void hideProgressDialog() {
        int id = pDialogId;
        if (id != -1) {
            displayManager.dismissProgressDialog(screen, id);
            pDialogId = -1;
        }
    }

    protected void showMessage(String message) {
        dialogManager.showAlertDialog(screen, message);
    }

    /**
     * True only for a SapiException whose code is exactly "HTTP-402"; any other exception type
     * gives false.
     */
    protected static boolean isPaymentRequiredException(Exception e) {
        if (e instanceof SapiException) {
            SapiException sapiEx = (SapiException) e;
            return sapiEx.getCode().equals("HTTP-402");
        } else {
            return false;
        }
    }

    /**
     * True only for a SapiException whose code is exactly "HTTP-403"; any other exception type
     * gives false.
     */
    protected static boolean isUserDisabledException(Exception e) {
        if (e instanceof SapiException) {
            SapiException sapiEx = (SapiException) e;
            return sapiEx.getCode().equals("HTTP-403");
        } else {
            return false;
        }
    }

    /**
     * Hides the current screen before opening the plan chooser and passes resourceKey to it;
     * loginFailed passes "paymentRequired".
     */
    protected void showPlanSelectionScreen(String resourceKey) {
        displayManager.hideScreen(screen);
        displayManager.showScreen(Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID, resourceKey, null);
    }

    /**
     * Reset user preferences.
     */
    @Deprecated
    public void resetUserConfig() {
        configuration.resetUserPreferences();
    }

    protected ProfileHelper createProfileHelper() {
        return new ProfileHelper(controller);
    }

    protected SapiSyncHandler createSapiSyncHandler() {
        return new SapiSyncHandler(configuration);
    }

    /**
     * Marks the credentials for another check on the next startup and logs a failed-login
     * analytics event. It then picks one outcome: plan selection for a 402 with no current plan,
     * the user-disabled handler for a 403, and otherwise a localized message built from the
     * exception.
     */
    protected void loginFailed(Exception e) {
        Log.error(TAG_LOG, "Login failed: ", e);

        //
        // If login fails we need to check once again on next startup
        //
        configuration.setCredentialsCheckPending(true);
        configuration.save();

        AnalyticsExtras account = new AnalyticsExtras();
        account.put(ExtraKey.PHASE, ExtraValue.ACCOUNT_PHASE_FAILED);
        Analytics.monitor.sendEvent(Event.LOGIN, account);

        if(isPaymentRequiredException(e))
        {
            try {
                SubscriptionHandler subscriptionHandler = getSubscriptionHandler();
                SubscriptionInfo sub = null;
                // SUB-1002 from the subscription call counts as having no plan and leaves sub
                // null; any other SAPI error is rethrown to the outer catch, which only logs it
                // and falls through to the generic message.
                try {
                    sub = subscriptionHandler.getCurrentSubscriptionInfo();
                }
                catch (SapiException subEx) {
                    if (subEx.getCode().equals("SUB-1002")) {
                        // no plan
                    }
                    else {
                        throw subEx;
                    }
                }
                // Only a missing plan opens plan selection; a 402 for a user who has a plan falls
                // through to the generic message below.
                if (sub==null) {
                    new ServerCapsHandler(this.configuration, subscriptionHandler)
                            .startServerCapsCheck(false,false);
                    //we don't have a plan let the user choose one.
                    showPlanSelectionScreen("paymentRequired");
                    hideProgressDialog();
                    return;
                }
            }
            catch (Exception subEx)
            {
                Log.error(TAG_LOG,"error trying to get the current plan",subEx);
            }
        }

        // Hidden before either of the dialogs below is shown.
        hideProgressDialog();

        if(isUserDisabledException(e))
        {
            getUserDisabledHandler().handleUserDisabled();
            return;
        }

        String message = LocalizationUtils.getMessageFromException(e, localization);
        // The OAuth2 web view shows its own retry dialog instead of a plain alert.
        if (this.screen instanceof OAuth2WebViewScreen) {
            if (Log.isLoggable(3)) {
                Log.trace(TAG_LOG, "destroy and recreate the login process");
            }
            ((OAuth2WebViewScreen)this.screen).tryAgainDialog(message);
        } else {
            showMessage(message);
        }
    }

    private IUserDisabledHandler getUserDisabledHandler() {
        if(userDisabledHandler == null) {
            userDisabledHandler = createUserDisabledHandler();
        }
        return userDisabledHandler;
    }

    /**
     * The returned handler picks the OAuth2 or the standard user-disabled text, replaces the
     * ${APP_NAME} placeholder with the localized app name, and shows the result the same way
     * loginFailed does: as a retry dialog on the OAuth2 web view, otherwise as an alert.
     */
    private IUserDisabledHandler createUserDisabledHandler() {
        return () -> {
            String message;
            if (configuration.getCredentialsProvider().isOAuth2Credentials()) {
                message = StringUtil.replaceAll(localization.getLanguage("status_user_disabled_on_login_oauth"), "${APP_NAME}", localization.getLanguage("app_name"));
            } else {
                message = StringUtil.replaceAll(localization.getLanguage("status_user_disabled_on_login"), "${APP_NAME}", localization.getLanguage("app_name"));
            }
            if (AuthenticationController.this.screen instanceof OAuth2WebViewScreen) {
                if (Log.isLoggable(3)) {
                    Log.trace(TAG_LOG, "destroy and recreate the login process");
                }
                ((OAuth2WebViewScreen) AuthenticationController.this.screen).tryAgainDialog(message);
            } else {
                showMessage(message);
            }
        };
    }

    protected SubscriptionHandler getSubscriptionHandler() {
        return new SubscriptionHandler(configuration);
    }

    /**
     * Reset the user info related to a previous login
     */
    public void resetUserData() {
        getUserDataDeleter().resetUserData();
    }

    /**
     * Returns the deleter that PlatformFactory created in the constructor; it is protected so
     * subclasses can substitute another.
     */
    protected UserDataDeleter getUserDataDeleter() {
        return userDataDeleter;
    }

    /**
     * Clears the shared DiscardedFeatureRepository instance as a whole, not just entries tied to
     * this controller.
     */
    public void resetUserDiscardedHints() {
        DiscardedFeatureRepository.getInstance().clear();
    }

}
