/*
 * Runs the OAuth2 login inside a WebView. onCreate sets up the view and creates an
 * AndroidOAuth2WebViewScreenController, which then drives this activity through the
 * OAuth2WebViewScreen methods: loading the start URL, showing dialogs, changing WebView visibility
 * and reporting a successful login. The two web clients feed each URL request and finished page
 * back to that controller through parseUrl, parseParameters and checkUrlRedirect, and drive the
 * progress bar and error handling. Dialogs are allowed only between onScreenReady and
 * onSaveInstanceState. A progress dialog requested outside that window is remembered in
 * progressDialogPending and shown once onScreenReady runs. Most user exits, such as up, back at
 * the start of history and dialog buttons, go through destroyWebViewAndRestartFromIntro.
 */
package com.gallavio.android.activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.AndroidAccountManager;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.UserAgentHelper;
import com.gallavio.android.controller.AndroidOAuth2WebViewScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.OAuth2ScreenController;
import com.gallavio.client.ui.OAuth2WebViewScreen;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.platform.net.AndroidNetworkStatus;
import com.gallavio.platform.ui.ToolbarHelper;
import com.gallavio.util.Log;
import com.globalcom.androidsync.R;

import core.lib.navigation.Navigation;
import com.gallavio.client.localization.Localization;
import core.lib.services.tracking.ScreenTracker;

public class AndroidOAuth2WebViewScreen extends BaseScreenActivity implements OAuth2WebViewScreen {

    private Controller controller;
    private OAuth2ScreenController screenController;
    private AndroidDisplayManager displayManager;
    private Localization localization;
    private WebView webView;
    private String lastUrl;
    private OAuth2WebViewClient webViewClient;
    private OAuth2WebChromeClient chromeClient;
    /**
     * False until onScreenReady runs and set false again in onSaveInstanceState;
     * showProgressDialog checks it before opening a dialog.
     */
    private boolean canShowDialogs;
    /**
     * Set when showProgressDialog is called while dialogs are blocked; onScreenReady replays the
     * call and clears it.
     */
    private boolean progressDialogPending;

    private ProgressBar progressBar;

    /**
     * Belongs to this instance only. -1 means no progress
     * dialog is shown.
     */
    private int progressDialogId = -1;

    public AndroidOAuth2WebViewScreen() {
        canShowDialogs = false;
        progressDialogPending = false;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID;
    }

    /**
     * Starts a new instance of this same screen from a freshly built intent and finishes the
     * current one, so the new activity takes its place.
     */
    @Override
    public void restart() {
        Intent intent = Navigation.getIntentFactory(false, getApplicationContext()).createIntent(getScreenId(), this);
        Navigation.getActivityLauncher().startActivity(this, intent);
        finish();
    }

    @Override
    public void showProgressDialog() {
        // A call while dialogs are blocked only sets the pending flag. A call while a dialog is
        // already shown does nothing, so at most one progress dialog exists at a time.
        if (canShowDialogs) {
            if (progressDialogId == -1) {
                String message = localization.getLanguage("message_please_wait");
                progressDialogId = displayManager.showProgressDialog((Activity) this, message);
            }
        } else {
            progressDialogPending = true;
        }
    }

    @Override
    public void hideProgressDialog() {
        // Does nothing when no dialog is shown. Resetting the id to -1 lets the next
        // showProgressDialog open a new one.
        if (progressDialogId != -1) {
            displayManager.dismissProgressDialog((Activity) this, progressDialogId);
            progressDialogId = -1;
        }
    }

    @Override
    public void startOAuth2WebView(String body) {

        // Remove cookies
        CookieSyncManager.createInstance(this.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Set the webview clients
        webViewClient = new OAuth2WebViewClient();
        chromeClient = new OAuth2WebChromeClient();

        // The clients are attached on the UI thread, and the load is posted to the WebView's own
        // queue, so this method can be called from a non-UI thread. The body argument is used as
        // the URL to load.
        runOnUiThread(() -> {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
        });

        // Load the url on the webview's own queue
        webView.post(() -> webView.loadUrl(body));
    }

    private class OAuth2WebViewClient extends WebViewClient {

        // Always resubmit form data
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Pending form data is always resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returns parseUrl's result, so the screen controller decides whether the WebView
            // loads the URL itself (false) or leaves it to the controller (true). Any exception
            // falls back to the default WebViewClient behaviour.
            try {
                String url = request.getUrl().toString();
                return screenController.parseUrl(url);
            } catch (Throwable t) {
                Log.errorWithThrowable("OAuth2WebViewClient", () -> "Failed to override url loading", t);
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap webIcon) {
            super.onPageStarted(webView, url, webIcon);
            // lastUrl still holds the previous page here. If that page was the configured
            // logged-out URL, cache and history are cleared as the next page starts, so goBack
            // cannot return to pages from before the logout.
            if (lastUrl != null && lastUrl.equals(controller.getCustomization().getOAuth2LoggedOutUrl())) {
                clearHistoryAndCache();
            }
            lastUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The page title is tried first as a source of parameters. The URL is parsed only when
            // the title yields nothing. The redirect check and hiding the progress dialog happen
            // on every finished page.
            if (!screenController.parseParameters(webView.getTitle())) {
                screenController.parseUrl(webView.getUrl());
            }
            screenController.checkUrlRedirect(url);
            hideProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The WebResourceRequest overload is used on newer Android versions and the int-code
            // overload on older ones; both end in handleError.
            handleError(view, error.getErrorCode(), error.getDescription().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleError(view, errorCode, description);
        }

        private void handleError(WebView view, int errorCode, String description) {
            Log.error("OAuth2WebViewClient", () -> "An error occurred while loading page: code="
                    + errorCode + " description=\"" + description + "\". " +
                    "In order to properly debug the issue, please consider to log the request url.");
            // Only a lost network gets a dialog and a blank page. Other load errors are just
            // logged and the WebView keeps its own error page.
            if (new AndroidNetworkStatus().isDisconnected()) {
                showErrorDialog(localization.getLanguage("refresh_failed_toast_network"));
                // Replace the error page with an empty one
                view.loadData("<html></html>", "text/html", null);
            }
        }
    }

    private class OAuth2WebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar stays visible while loading and is hidden only when progress reaches 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which runs later in this
        // method.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        controller = AppInitializer.i().getController();
        displayManager = (AndroidDisplayManager) controller.getDisplayManager();
        localization = controller.getLocalization();

        Account account = AndroidAccountManager.getNativeAccount(this);
        // With a device account already present and multiple accounts not allowed, a toast is
        // shown and the screen is asked to close. The rest of onCreate still runs after this.
        if (account != null && !controller.getConfiguration().isMultipleAccountsAllowed()) {
            Toast.makeText(this, this.getString(R.string.alert_one_account_supported_1) + " " +
                            this.getString(R.string.account_label) + " " +
                            this.getString(R.string.alert_one_account_supported_2),
                    Toast.LENGTH_LONG).show();
            displayManager.hideScreen(this);
        }

        setContentView(R.layout.actoauth2);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.oauth2_progressbar_Horizontal);
        webView = findViewById(R.id.oauth2_webview);
        configureWebView();
        screenController = new AndroidOAuth2WebViewScreenController(this, controller, getApplicationContext());
        // When dialogs are still blocked, this only marks the progress dialog as pending until
        // onScreenReady.
        showProgressDialog();

        // The landing url is loaded only when the activity is not being recreated
        boolean loadUrl = savedInstanceState == null;
        // On recreation the WebView's page state comes back through onRestoreInstanceState
        // instead.
        screenController.initScreen(loadUrl);
        // The three pending-error flags are checked separately, so more than one of these handlers
        // may run in a single onCreate.
        if (controller.getConfiguration().isInvalidCredentialsErrorPending()) {
            Log.debug("AndroidOAuth2WebViewScreen", () -> "Last session encounter an HTTP 401 ERROR, invalid credentials. Forced logout and warning message shown to user.");
            screenController.checkForceLogout();
        }
        if (controller.getConfiguration().isUserDisabledErrorPending()) {
            Log.debug("AndroidOAuth2WebViewScreen", () -> "Last session encounter an HTTP 403 ERROR, user disabled. Forced logout and dialog shown to user.");
            screenController.checkUserDisabled();
        }
        if (controller.getConfiguration().isUserDeletedErrorPending()) {
            Log.debug("AndroidOAuth2WebViewScreen", () -> "Last session encounter a user deleted ERROR. Forced logout and dialog shown to user.");
            screenController.checkUserDeleted();
        }

        ScreenTracker.with(Analytics.instance).track();
    }

    // Configure webview and its settings
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every page load come from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only tablets get a user agent derived from the WebView's default one.
        if (getResources().getBoolean(R.bool.isTablet)) {
            String userAgent = UserAgentHelper.getTabletUserAgent(webView.getSettings().getUserAgentString());
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the state that onSaveInstanceState stored with saveState.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the webview status
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The display manager gets the first chance to build the dialog for this id; the platform
        // default is used only when it returns none.
        Dialog dialog = null;
        if (displayManager != null) {
            dialog = displayManager.createDialog(id);
        }
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No dialogs are shown until the screen is ready again
        canShowDialogs = false;
        // The flag is cleared before saving, so nothing opens a dialog while the state is being
        // saved.
        super.onSaveInstanceState(outState);

        // Save the webview current status
        webView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume and attach here mirror pause and detach in onPause.
        displayManager.resumeActivity(this);
        displayManager.attachActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        displayManager.pauseActivity(this);
        displayManager.detachActivity(this);
    }

    @Override
    protected void onScreenReady() {
        super.onScreenReady();
        canShowDialogs = true;
        if (progressDialogPending) {
            // Start any delayed operation that has been requested before this method was executed
            showProgressDialog();
            progressDialogPending = false;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and nulled before super.onDestroy. After that the cache and
        // history helpers do nothing, because they check for null.
        destroyWebView();
        super.onDestroy();
    }

    // Clear history and cache
    public void clearHistoryAndCache() {
        clearCache();
        clearHistory();
    }

    // Clear cache
    private void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    // Clear history
    private void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    // Destroy WebView
    private void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does not navigate back; it leaves the login and restarts from the intro.
        if (item.getItemId() == android.R.id.home) {
            screenController.destroyWebViewAndRestartFromIntro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar is set up after onCreate has attached it as the support action bar.
        ToolbarHelper.setUp((Toolbar) findViewById(R.id.toolbar), this);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history, except on the terms-and-conditions landing page. There,
        // as with empty history, the login restarts from the intro.
        if (webView.canGoBack()) {
            String url = webView.getUrl();
            if (screenController.userIsIntoTermsAndConditionLandingPage(url)) {
                Log.debug("AndroidOAuth2WebViewScreen", () -> "T&C webview onBackPressed");
                screenController.destroyWebViewAndRestartFromIntro();
            } else {
                Log.debug("AndroidOAuth2WebViewScreen", () -> "random webview onBackPressed");
                webView.goBack();
            }
        } else {
            screenController.destroyWebViewAndRestartFromIntro();
        }
    }

    @Override
    public void showEligibleSignupDialog(String description, String token) {
        Analytics.instance.trackEvent(Event.ELIGIBLE_SIGNUP_MESSAGE_SHOW);
        DialogManager.Options dialogOptions = new DialogManager.Options();
        dialogOptions.title = null;
        dialogOptions.message = description;
        dialogOptions.positiveButtonText = localization.getLanguage("oauth_error_message_user_disabled_button");
        dialogOptions.onPositiveClick = () -> {
            controller.getConfiguration().setLoginErrorPending(false);
            screenController.destroyWebViewAndRestartFromIntro();
            Analytics.instance.trackEvent(Event.ELIGIBLE_SIGNUP_MESSAGE_CLICK);
            controller.getDisplayManager().nativeOpenUrl(token);
        };
        dialogOptions.onDismiss = () -> Analytics.instance.trackEvent(Event.ELIGIBLE_SIGNUP_MESSAGE_DISMISS);

        PlatformFactory.getDialogManager().showDialog(this, dialogOptions);
    }

    @Override
    public void showErrorDialog(String message) {
        // Pressing OK clears the pending login error flag and restarts the login flow from the
        // intro.
        PlatformFactory.getDialogManager().showAlertDialog(this, null, message, localization.getLanguage("dialog_ok"), () -> {
            controller.getConfiguration().setLoginErrorPending(false);
            screenController.destroyWebViewAndRestartFromIntro();
        });
    }

    /**
     * The login is done: the startup flow goes on after this screen.
     */
    @Override
    public void onLoginSuccessful() {
        goToNextScreenInFlow();
    }

    @Override
    public void clearWebViewContent() {
        // Replaces the content with an empty page on the UI thread, so callers on any thread can
        // use it.
        runOnUiThread(() -> webView.loadData("<html></html>", "text/html", null));
    }

    @Override
    public void setWebViewVisibility(boolean visibility) {
        // Hiding uses GONE, so the WebView also gives up its layout space.
        runOnUiThread(() -> webView.setVisibility(visibility ? View.VISIBLE : View.GONE));
    }

    /**
     * Shows the message with "try again", which starts the login anew, and "cancel", which leaves
     * for the intro.
     */
    @Override
    public void tryAgainDialog(String message) {
        displayManager.askGeneralTwoAnswersQuestion(this, message,
                () -> screenController.startOAuth2Authentication(), localization.getLanguage("webview_error_button_try_again"),
                () -> screenController.destroyWebViewAndRestartFromIntro(), localization.getLanguage("webview_error_button_cancel"), 0L);
    }

    @Override
    public Activity getUiScreen() {
        return this;
    }

}
