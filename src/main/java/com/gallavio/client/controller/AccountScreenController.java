/*
 * Controls an account screen: the constructor pulls shared services from the Controller and sets a
 * default auth type when no basic credentials exist. initScreen fills the screen from stored
 * credentials or customization defaults, and login reads the fields back, validates them and
 * compares them with the saved server and username. When they differ or a credentials check is
 * pending, login flags an account change, saves the new URL, updates the credentials and starts
 * the AuthenticationController. That controller reports back through onLoginSuccessful, which
 * moves the screen on. The progress-dialog id is static, so every instance shares it.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.AccountScreen;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

/**
 * This is the base class for all controllers associated to the main account
 * screen of the app.
 *
 */
public abstract class AccountScreenController implements LoginSuccessfulListener {

    private static final String TAG_LOG = "AccountScreenController";

    /**
     * Static, so one id is shared by every AccountScreenController; -1 means no progress dialog is
     * showing.
     */
    private static int pDialogId = -1;

    protected AccountScreen screen = null;
    protected Controller controller = null;

    protected Configuration configuration = null;
    protected Customization customization = null;
    private Localization localization = null;

    protected RefreshablePluginManager refreshablePluginManager = null;
    protected DisplayManager displayManager = null;

    protected NetworkStatus networkStatus = null;

    protected AuthenticationController authController;

    protected CredentialsProvider credentialsProvider;

    private final DialogManager dialogManager;

    public AccountScreenController (Controller controller, AccountScreen accountScreen, NetworkStatus networkStatus, DialogManager dialogManager) {
        this.controller = controller;
        this.screen = accountScreen;

        this.configuration = controller.getConfiguration();
        this.customization = controller.getCustomization();
        this.localization  = controller.getLocalization();

        this.refreshablePluginManager = controller.getRefreshablePluginManager();
        this.displayManager = controller.getDisplayManager();

        this.networkStatus = networkStatus;
        credentialsProvider = configuration.getCredentialsProvider();

        // With no stored credentials the auth type is seeded from the customization default, so
        // configuration holds an auth type before any login runs.
        if(credentialsProvider.getBasicCredentials() == null) {
            // We need to initialize the configuration
            int defaultAuthType = customization.getAuthTypeDefault();
            configuration.setAuthType(defaultAuthType);
        }

        this.dialogManager = dialogManager;
    }

    /**
     * Init the screen
     */
    public void initScreen() {

        BasicCredentials basicCredentials = credentialsProvider.getBasicCredentials();
        // Initializing screen information
        String serverUrl = configuration.getSyncUrl();
        // The stored username wins; the customization default is used only when there are no
        // credentials or no username. The password always comes from the customization default,
        // never from stored credentials.
        String username = basicCredentials != null && basicCredentials.getUsername() != null ? basicCredentials.getUsername() : customization.getUserDefault();

        initScreen(serverUrl, username, customization.getPasswordDefault());
    }

    protected void initScreen(String serverURL, String username, String password) {
        if (screen != null) {
            screen.setServerUrl(serverURL);
            screen.setUsername(username);
            screen.setPassword(password);
        }
    }

    /**
     * UI entry point: it uses whatever the user typed into the screen fields.
     */
    public void login() {
        if(screen != null) {
            login(screen.getServerUrl(), screen.getUsername(), screen.getPassword());
        } else {
            Log.error(TAG_LOG, "Cannot save, account screen is null");
        }
    }

    /**
     * 	Performs the login
     *
     * @param url	the sync server url.
     * @param username the username.
     * @param password the password.
     */
    protected void login(String url, String username, String password) {

        // Runs before any validation, so even input that is later rejected can change the roaming
        // saver status.
        enableRoamingTrafficIfNeeded();
        
        Log.info(TAG_LOG, () -> "Logging in...");

        // Null input stays null and then fails the empty check below, just as blank input does
        // once trimmed.
        String trimmedUrl = url != null ? url.trim() : null;
        String trimmedUsername = username != null ? username.trim() : null;
        String trimmedPassword = password != null ? password.trim() : null;

        // URL, username and password are all required; if any is null or empty, the
        // login_failed_empty_params alert is shown and nothing is saved.
        if(!StringUtil.isNullOrEmpty(trimmedUsername) && !StringUtil.isNullOrEmpty(trimmedPassword) && !StringUtil.isNullOrEmpty(trimmedUrl)) {
            if(StringUtil.isValidProtocol(trimmedUrl)){

                String savedUrl = getSavedServer();
                String savedUsername = getSavedUsername();

                // Authentication is skipped only when no credentials check is pending and both the
                // URL and the username match the saved ones; the password is not part of this
                // comparison.
                if(!configuration.isCredentialsCheckPending() && savedUrl.equals(trimmedUrl) && savedUsername.equals(trimmedUsername)){
                    if (Log.isLoggable(2)) { Log.debug(TAG_LOG, "No need to authenticate"); }
                } else {

                    // If a username is already saved, any change of username or URL marks the
                    // login account as changed. For example, saved "alice" on URL A and a login as
                    // "bob" on URL A sets the flag.
                    if (StringUtil.isNotNullNorEmpty(savedUsername.trim())) {
                        if(!savedUsername.equals(trimmedUsername)
                                || !savedUrl.equals(trimmedUrl)){
                            configuration.setLoginAccountChanged(true);
                        }
                    } else {
                        {   // In this case there are no accounts yet
                            // With no saved username, the configuration's user id is checked
                            // instead: a non-empty id that differs from the typed username also
                            // sets the flag.
                            String currentUserId = configuration.getUserId();
                            if (StringUtil.isNotNullNorEmpty(currentUserId) && !
                                currentUserId.equals(trimmedUsername)){
                            configuration.setLoginAccountChanged(true);
                        }
                        }
                    }

                    // Update configuration
                    configuration.setSyncUrl(trimmedUrl);
                    //
                    // Invalidate the server device info, so it will be fetched again with the
                    // new parameters
                    //
                    configuration.setServerDevInf(null);
                    // The configuration is persisted before the credentials are updated and
                    // authentication starts.
                    configuration.save();

                    //update basic credentials
                    BasicCredentials basicCredentials = credentialsProvider.getBasicCredentials();
                    // The provider's credentials object is updated in place and then handed back
                    // to the provider, so it holds the new values before the authentication
                    // controller runs.
                    basicCredentials.setUsername(trimmedUsername);
                    basicCredentials.setPassword(trimmedPassword);
                    credentialsProvider.updateBasicCredentials(basicCredentials);

                    AuthenticationController authController = getAuthenticationController();
                    // The result comes back asynchronously through onLoginSuccessful, because this
                    // instance is registered as the listener in getAuthenticationController.
                    authController.login();
                }
            } else {

                showMessage(localization.getLanguage("status_invalid_url"));
            }
        } else {

            showMessage(localization.getLanguage("login_failed_empty_params"));
        }
    }

    /**
     * Returning "" instead of null lets login and hasChanges call equals on the result directly.
     */
    private String getSavedUsername() {
        BasicCredentials basicCredentials = credentialsProvider.getBasicCredentials();
        return basicCredentials != null && basicCredentials.getUsername() != null ? basicCredentials.getUsername() : "";
    }

    private String getSavedServer() {
        return configuration.getSyncUrl() != null ? configuration.getSyncUrl() : "";
    }

    protected void enableRoamingTrafficIfNeeded() {
        boolean isDataConnectionOverNetworkRoaming = networkStatus.isDataConnectionOverNetworkRoaming();
        if (isDataConnectionOverNetworkRoaming) {
            int roamingSaverStatus = configuration.getRoamingSaverStatus();
            // The new status is saved right away, so it is already stored when login continues.
            if (roamingSaverStatus == 2) {
                // let the user go over network roaming
                configuration.setRoamingSaverStatus(1);
                configuration.save();
            }
        }
    }

    /**
     * Created lazily, once, and reused on later calls; this instance is passed as its
     * login-success listener.
     */
    protected AuthenticationController getAuthenticationController() {
        if (authController == null) {
            authController = PlatformFactory.createAuthenticationController(screen, controller, this, PlatformFactory.getDialogManager());
        }
        return authController;
    }

    protected void showProgressDialog(String msg) {
        // Overwrites the shared id, so a second dialog opened before hiding the first leaves the
        // first one's id unrecorded.
        pDialogId = displayManager.showProgressDialog(screen, msg);
    }

    protected void hideProgressDialog() {
        // The -1 guard and the reset make repeated calls harmless.
        if (pDialogId != -1) {
            displayManager.dismissProgressDialog(screen, pDialogId);
            pDialogId = -1;
        }
    }

    public boolean hasChanges() {
        String urlScreen = screen.getServerUrl();
        String usernameScreen = screen.getUsername();

        String savedUrl = getSavedServer();
        // Both URLs go through StringUtil.removeProtocolFromUrl before comparing, so a difference
        // only in what that removes does not count as a change.
        if(!StringUtil.removeProtocolFromUrl(savedUrl).equals(StringUtil.removeProtocolFromUrl(urlScreen))) {
            return true;
        }

        String savedUsername = getSavedUsername();
        // Compared exactly, without the trimming that login applies.
        if(!savedUsername.equals(usernameScreen)) {
            return true;
        }

        return false;
    }

    protected void showMessage(String message) {
        dialogManager.showAlertDialog(screen, message);
    }

    protected Localization getLocalization() {
        return localization;
    }

    @Override
    public void onLoginSuccessful() {
        screen.goToNextScreen();
    }

    /**
     * Login and signup screens go back to onboarding or welcome, depending on the new-onboarding
     * flag, but only when mobile signup is enabled; all other cases return UNDEFINED_SCREEN_ID.
     */
    protected Controller.ScreenID getPreviousScreenInFlow() {
        Controller.ScreenID screenID = screen.getScreenId();
        switch (screenID) {
            case LOGIN_SCREEN_ID:
            case SIGNUP_SCREEN_ID:
                if (customization.getMobileSignupEnabled()) {
                    if (customization.getUseNewOnboardingFlow()) {
                        return Controller.ScreenID.ONBOARDING_SCREEN_ID;
                    } else {
                        return Controller.ScreenID.WELCOME_SCREEN_ID;
                    }
                } else {
                    return Controller.ScreenID.UNDEFINED_SCREEN_ID;
                }
            default:
                return Controller.ScreenID.UNDEFINED_SCREEN_ID;
        }
    }
}
