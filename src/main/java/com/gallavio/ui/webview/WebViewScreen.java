/*
 * Base activity that hosts one WebView, takes a title and URL from the launching intent's extras,
 * and shows page load progress in a progress bar. onCreate gets the display manager and
 * localization from the controller, sets up the WebView with JavaScript, DOM storage, a
 * WebViewClient from the subclass and the progress chrome client, and then loads the URL. The
 * WebView is held in an Optional that is emptied in onDestroy, so every later use goes through
 * ifPresent. Subclasses can call tryAgainDialog when a load fails, to reload through loadUrl or
 * finish, and close returns RESULT_OK with an optional title.
 */
package com.gallavio.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.IWebViewScreen;
import com.gallavio.functional.Optional;
import com.gallavio.ui.common.BasicFragmentActivity;
import com.gallavio.util.Log;
import com.gallavio.util.WebviewHelper;

public abstract class WebViewScreen extends BasicFragmentActivity implements IWebViewScreen {

    private static final String TAG_LOG = WebViewScreen.class.getSimpleName();

    private AndroidDisplayManager displayManager;
    private Localization localization;

    private ProgressBar loadingProgressBar;

    /**
     * Empty until onCreate finds the view and empty again after onDestroy, so every WebView
     * operation here is skipped while it is absent.
     */
    private Optional<WebView> webView = Optional.empty();

    protected Optional<WebView> getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "onCreate");
        }

        // These must be set before tryAgainDialog or close run, because both depend on
        // displayManager or localization.
        Controller androidc = AppInitializer.i(this).getController();
        displayManager = (AndroidDisplayManager) androidc.getDisplayManager();
        localization = androidc.getLocalization();

        setContentView(R.layout.actwebview);

        loadingProgressBar = findViewById(R.id.actwebview_progressbar);
        // ofNullable means a layout without this id leaves webView empty, so configuring, loading,
        // saving and back navigation all do nothing.
        webView = Optional.ofNullable(findViewById(R.id.actwebview_webview));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Setup has to come before the loadUrl call below, so the first page already has
        // JavaScript and both clients.
        webView.ifPresent(this::configureWebview);

        // Each extra is checked on its own, so a title without a URL only sets the title, and a
        // URL without a title loads with the default title.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.containsKey("PARAM_TITLE")) {
                getSupportActionBar().setTitle(extras.getString("PARAM_TITLE"));
            }
            if (extras.containsKey("PARAM_URL")) {
                loadUrl(extras.getString("PARAM_URL"));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebview(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        WebViewClient webViewClient = getWebViewClient();
        WebChromeClient webChromeClient = new ProgressWebChromeClient();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Called once from configureWebview. The returned client decides how navigation and load
     * errors are handled, for example by calling tryAgainDialog.
     */
    protected abstract WebViewClient getWebViewClient();

    private void loadUrl(String url) {

        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "loadUrl: " + url);
        }

        // Reload when the same page is requested again, otherwise load the new one
        webView.ifPresent(w -> w.post(() -> {
            // Runs inside the Runnable posted to the view, so getUrl is read when that message is
            // handled. A null URL, meaning nothing has loaded yet, always takes the loadUrl
            // branch, and a retry of the page already shown reloads it.
            if(w.getUrl() != null && w.getUrl().equals(url)){
                w.reload();
            } else {
                w.loadUrl(url);
            }
        }));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.WEB_VIEW_SCREEN_ID;
    }

    @Override
    // handle action bar item clicks
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home. It closes through the
        // display manager with RESULT_OK and does not use the default up navigation.
        if (id == android.R.id.home) {
            close();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // History and cache are cleared before the view is destroyed. Resetting to empty
        // afterwards makes any later callback skip the destroyed WebView.
        webView.ifPresent(w -> destroy(w));
        webView = Optional.empty();
        super.onDestroy();
    }

    private void destroy(WebView w) {

        if(w == null){
            return;
        }

        w.clearHistory();
        w.clearCache(true);
        w.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "onSaveInstanceState");
        }

        // The WebView's own state goes into the activity's bundle, and onRestoreInstanceState
        // hands it back to the same view after the activity is recreated.
        webView.ifPresent(w -> w.saveState(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "onRestoreInstanceState");
        }

        webView.ifPresent(w -> w.restoreState(savedInstanceState));
    }

    /**
     * Status codes that WebviewHelper.isNetworkError accepts get the network message, and all
     * others get the generic one. "Try again" reposts the same url through loadUrl, while cancel
     * finishes the activity without setting a result.
     */
    protected void tryAgainDialog(final String url, int statusCode) {
        String message;
        if (WebviewHelper.isNetworkError(statusCode)) {
            message = localization.getLanguage("webview_error_message_network");
        } else {
            message = localization.getLanguage("webview_error_message_generic");
        }
        String tryAgain = localization.getLanguage("webview_error_button_try_again");
        String cancel = localization.getLanguage("webview_error_button_cancel");

        Runnable tryAgainAction = new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        };
        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        displayManager.askGeneralTwoAnswersQuestion(this, message, tryAgainAction, tryAgain, cancelAction, cancel, 0L);
    }

    @Override
    public void onBackPressed() {
        /*
         * If the WebView can navigate backwards then we let it do the
         * navigation and we skip the activity back press. Otherwise we perform the
         * normal back press.
         */
        boolean navigatedWebViewBack = false;
        // Back first steps through the WebView's history. The activity handles back only when
        // there is no earlier page or no WebView.
        if (webView.isPresent()) {
            WebView wv = webView.get();

            if(wv.canGoBack()){
                wv.goBack();
                navigatedWebViewBack = true;
            }
        }
        if(!navigatedWebViewBack){
            super.onBackPressed();
        }
    }

    public void close() {
        close(null);
    }

    /**
     * The title is added under "RESULT_TITLE" only when it is not null. The result is RESULT_OK
     * even for the up button, and the screen is hidden through the display manager rather than
     * finish().
     */
    protected void close(String resultTitle) {
        Intent intent = new Intent();

        if(resultTitle != null){
            intent.putExtra("RESULT_TITLE", resultTitle);
        }

        setResult(Activity.RESULT_OK, intent);
        displayManager.hideScreen(this);
    }

    @Override
    public Activity getUiScreen() {
        return this;
    }

    /**
     * An inner, non-static class, so it can update the enclosing activity's loadingProgressBar.
     */
    public class ProgressWebChromeClient extends WebChromeClient {
        private static final String TAG = "CustomWebChromeClient";

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs the message, line number and source, then returns true to mark the message as
            // handled.
            Log.debug(TAG, String.format("%s @ %d: %s",
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()));
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            loadingProgressBar.setProgress(progress);
            // Progress runs from 0 to 100. At 100 the bar is hidden, and any lower value shows it
            // again, so a reload after a finished page brings the bar back.
            if(progress == 100){
                loadingProgressBar.setVisibility(View.GONE);
            } else {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
