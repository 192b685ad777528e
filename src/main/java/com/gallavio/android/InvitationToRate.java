/*
 * Decides on each app launch whether to show a web-based "rate this app" dialog, shows it in a
 * WebView inside an alert dialog, and records the outcome in the shared Configuration. run()
 * checks for a URL, a network connection, server support and page availability. It then updates
 * the first-launch timestamp and the launch counter, and calls showDialog() only when both the day
 * threshold and the launch threshold are met. The loaded page reports back through the "omh"
 * JavaScript bridge, which calls handleCancelled() or handleCompleted(). Every exit path ends in
 * closeAlertDialog().
 */
package com.gallavio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.AndroidDialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.HttpUtil;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.WebViewVersionChecker;

public class InvitationToRate {

    private static final String TAG_LOG = "InvitationToRate";

    /**
     * Must be an Activity that also implements Screen, because showDialog casts it to Screen when
     * building the dialog.
     */
    private Activity mActivity;
    private Configuration configuration;
    private AndroidDisplayManager displayManager;

    /**
     * Static, so it is shared by all instances: two instances cannot check and set the
     * already-shown flag in showDialog at the same time.
     */
    private static final Object alertDialogLock = new Object();
    /**
     * Assigned inside the UI-thread runnable and cleared by closeAlertDialog; it stays null if the
     * activity was finishing when the runnable ran.
     */
    private AlertDialog alertDialog;

    /**
     * Thresholds and page URL are read once from the customization at construction, so later
     * customization changes need a new instance.
     */
    private int mMinLaunchesUntilNextPrompt;
    private int mMinDaysUntilInitialPrompt;
    private String mUrl;

    public InvitationToRate(Activity activity) {
        mActivity = activity;

        AppInitializer appInitializer = AppInitializer.i(activity);
        configuration = appInitializer.getConfiguration();
        displayManager = appInitializer.getDisplayManager();

        mMinLaunchesUntilNextPrompt = appInitializer.getCustomization().getInvitationToRateMinLaunchesUntilPrompt();
        mMinDaysUntilInitialPrompt = appInitializer.getCustomization().getInvitationToRateMinDaysUntilPrompt();
        mUrl = appInitializer.getCustomization().getInvitationToRateUrl();
    }

    /**
     * Passes true so a dialog already marked as shown does not block it; the network, feature and
     * timing checks in run() are also skipped.
     */
    public void forceShow() {
        showDialog(true);
    }

    public void run() {
        // Each failed precondition returns before the counter and timestamp are touched, so
        // launches without a URL, network or server support do not count.
        if (StringUtil.isNullOrEmpty(mUrl)) {
            Log.debug(TAG_LOG, () -> "Empty invitation to rate url");
            return;
        }

        if (!PlatformFactory.createNetworkStatus().isConnected()) {
            Log.debug(TAG_LOG, () -> "No network on device.");
            return;
        }

        if (!FeaturesHelper.isFeatureSupported(ServerCaps.Feature.WEB_INVITATION_TO_RATE)) {
            Log.debug(TAG_LOG, () -> "Server does not provide web-based invitation to rate");
            return;
        }

        boolean isInvitationToRatePageAvailable = HttpUtil.isAvailable(mUrl);
        if (!isInvitationToRatePageAvailable) {
            Log.debug(TAG_LOG, () -> "Unable to find invitation to rate page");
            return;
        }

        long currentTimestamp = System.currentTimeMillis();
        long timestampOfAppFirstLaunch = configuration.getInvitationToRateTimestampOfAbsoluteFirstLaunch();

        // A stored zero means no first launch has been recorded yet, so this launch becomes day
        // zero of the waiting period.
        if (timestampOfAppFirstLaunch == 0L) { // initial situation
            timestampOfAppFirstLaunch = currentTimestamp;
            configuration.setInvitationToRateTimestampOfAbsoluteFirstLaunch(currentTimestamp);
        }

        int numberOfLaunchesSinceLastPrompt = configuration.getInvitationToRateNumberOfLaunchesSinceLastPrompt();
        // The counter is incremented and written back before the threshold test, so this launch
        // counts toward the total. With a stored value of 4 and a minimum of 5, it becomes 5 and
        // passes.
        numberOfLaunchesSinceLastPrompt += 1;
        configuration.setInvitationToRateNumberOfLaunchesSinceLastPrompt(numberOfLaunchesSinceLastPrompt);

        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Invitation to Rate requirements:");
            Log.debug(TAG_LOG, "(" + currentTimestamp + "-" + timestampOfAppFirstLaunch + ") >= (" + mMinDaysUntilInitialPrompt + "*86400000)");
            Log.debug(TAG_LOG, "(" + numberOfLaunchesSinceLastPrompt + " >= " + mMinLaunchesUntilNextPrompt + ")");
        }
        // Days are converted to milliseconds with a long multiplier so the product cannot overflow
        // int; a minimum of 3 days requires a difference of 259,200,000 ms.
        if ((currentTimestamp - timestampOfAppFirstLaunch) >= (mMinDaysUntilInitialPrompt * 86400000L) &&
                numberOfLaunchesSinceLastPrompt >= mMinLaunchesUntilNextPrompt) {
            showDialog();

            // This read comes after showDialog(), which normally sets the flag to true. The
            // counter is reset only when the flag ended up true, and is left growing when the
            // dialog was skipped or failed.
            if (!configuration.isInvitationToRateAlreadyShown()) {
                configuration.save();
            } else {
                configuration.setInvitationToRateNumberOfLaunchesSinceLastPrompt(0);
                configuration.save();
            }
        } else {
            configuration.save();
        }
    }

    private void showDialog() {
        showDialog(false);
    }

    private void showDialog(boolean ignoreAlreadyShownFlag) {
        if (WebViewVersionChecker.currentWebViewHasCTProblem()) {
            Log.info(TAG_LOG, () -> "WebView has Symantec Certificate Transparency Issue, skipping invitation to rate.");
            return;
        }

        // The flag check and the flag write happen under one lock, so two concurrent calls cannot
        // both pass the check.
        synchronized (alertDialogLock) {
            boolean isInvitationToRateAlreadyShown = configuration.isInvitationToRateAlreadyShown();
            if (isInvitationToRateAlreadyShown && !ignoreAlreadyShownFlag) {
                Log.debug(TAG_LOG, () -> "Invitation to Rate is already shown, return with no action");
                return;
            }
            try {
                // Inflation, WebView setup and the dialog must run on the UI thread; this only
                // posts the work, so the flag below is set before the dialog actually appears.
                mActivity.runOnUiThread(() -> {
                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.vw_invitationtorate, null);
                    WebView webView = layout.findViewById(R.id.invitationtorate_webview);
                    setupWebView(webView);
                    webView.loadUrl(mUrl);

                    // The page still loads when the activity is finishing or destroyed, but no
                    // dialog is attached to a dead window.
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        AndroidDialogManager dialogManager = new AndroidDialogManager();
                        Screen screen = (Screen) mActivity;
                        // Dismissing the dialog outside the page goes through the same cancel
                        // handling as the page's own cancel callback, which clears the shown flag.
                        alertDialog = dialogManager.showAlertDialog(screen, null, layout, () -> handleCancelled());
                    }
                });

                configuration.setInvitationToRateAlreadyShown(true);
                configuration.save();
            }
            catch (Exception ex) {
                Log.debug(TAG_LOG, () -> "Failed to show invitation to rate dialog " + ex.toString());
                // If posting fails, the flag is put back to false so a later run can try again.
                configuration.setInvitationToRateAlreadyShown(false);
                configuration.save();
            }
        }
    }

    private void setupWebView(final WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the page to call the "omh" bridge; DOM storage lets the page
        // keep its own state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setKeepScreenOn(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the invitation page's own host stay inside the dialog; any other link,
                // such as a store URL, is handed to the system through an ACTION_VIEW intent.
                // Returning true in both cases stops the WebView's default loading.
                if (isInvitationToRateHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    } catch (Exception ex) {
                        Log.error(TAG_LOG, () -> "Failed to open link: " + url, ex);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.error(TAG_LOG, () -> "Failed to load invitation to rate page " + error.toString());
                // Any network-level load error closes the dialog, so the user never sees a broken
                // page.
                closeAlertDialog();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.error(TAG_LOG, () -> "Failed to load invitation to rate page " + errorResponse.toString());
                // HTTP errors on sub-resources such as images or scripts are only logged; the
                // dialog is closed only when the main page itself fails.
                if (request.isForMainFrame()) {
                    closeAlertDialog();
                }
            }
        });

        // Exposes the bridge to the page as window.omh, with the two callbacks defined in
        // OmhJavaScriptInterface.
        webView.addJavascriptInterface(new OmhJavaScriptInterface(), "omh");
    }

    private boolean isInvitationToRateHost(String url) {
        // Both the clicked URL and the invitation URL must have the same host (compared
        // case-insensitively) and the clicked URL must use http or https. A link with another
        // scheme on the same host therefore still opens externally.
        if (url == null || mUrl == null) {
            return false;
        }
        Uri base = Uri.parse(mUrl);
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    public class OmhJavaScriptInterface {

        /** User has canceled the invitation to rate */
        @JavascriptInterface
        public void invitationToRateCancelled() {
            handleCancelled();
        }

        /**
         * User has completed the invitation to rate (within the invitation to rate web resource)
         * @param link is a string parameter with link (i.e. URL of app in store) to open
         *             if user decides to rate the app
         */
        @JavascriptInterface
        public void invitationToRateCompleted(String link) {
            handleCompleted(link);
        }
    }

    private void handleCancelled() {
        try {
            // Clearing the flag lets a later qualifying launch show the invitation again. The
            // finally block closes the dialog even if saving throws.
            configuration.setInvitationToRateAlreadyShown(false);
            configuration.save();
        } finally {
            closeAlertDialog();
        }
    }

    private void handleCompleted(String link) {
        try {
            // Marks the invitation as done before opening the link, so it stays suppressed even if
            // the link cannot be opened.
            configuration.setInvitationToRateAlreadyShown(true);
            configuration.save();

            if (StringUtil.isNotNullNorEmpty(link)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    mActivity.startActivity(intent);
                } catch (Exception ex) {
                    Log.error(TAG_LOG, () -> "Failed to load completion link: " + link, ex);
                }
            }
        } finally {
            closeAlertDialog();
        }
    }

    /**
     * Safe to call more than once: after the first dismissal the field is null, and later calls
     * only notify.
     */
    private synchronized void closeAlertDialog() {
        try {
            if (null != alertDialog) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } finally {
            // notifyAll requires holding the monitor of alertDialogLock, and it wakes any thread
            // waiting on that lock whether or not a dialog was present.
            synchronized (alertDialogLock) {
                alertDialogLock.notifyAll();
            }
        }
    }

}
