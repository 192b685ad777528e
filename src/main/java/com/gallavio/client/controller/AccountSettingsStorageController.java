/*
 * Gets an SSO id in the background and opens the external upgrade page with it.
 * fetchLinkAndOpenWebPage shows a progress dialog when an Activity is present, then runs
 * GetSSOIDTask on a new thread with a Listener. The Listener keeps a result code and timestamp
 * through its setters. When getSSOID is called, it hides the dialog and acts on the code: 0 builds
 * the upgrade URL from the SSO id and the timestamp and opens the web-view screen, 1 shows an
 * error, and -1 does nothing.
 */
package com.gallavio.client.controller;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.engine.GetSSOIDTask;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.functional.Optional;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class AccountSettingsStorageController {

    private static final String TAG_LOG = "AccountSettingsStorageController";

    private Customization customization;
    private Configuration configuration;

    private DisplayManager displayManager;
    private Localization localization;

    /**
     * Id of the dialog shown by displayProgressBar; -1 means none was shown.
     */
    private int progressBarId = -1;

    /**
     * When absent, no progress dialog is shown and the web view is opened with showScreen instead
     * of from a parent activity.
     */
    private final Optional<Activity> fromScreen;

    public AccountSettingsStorageController(Controller controller, Optional<Activity> activity) {
        this.customization = controller.getCustomization();
        this.configuration = controller.getConfiguration();
        this.displayManager = controller.getDisplayManager();
        localization = controller.getLocalization();

        this.fromScreen = activity;
    }

    public void fetchLinkAndOpenWebPage() {
        displayProgressBar();

        SSOIDListener ssoidListener = new Listener();
        // The task runs on its own thread so the caller is not blocked while the SSO id is
        // fetched.
        new Thread(() -> {
            GetSSOIDTask task = new GetSSOIDTask(ssoidListener, configuration);
            task.run();
        }).start();
    }

    private void displayProgressBar() {
        if (fromScreen.isPresent()) {
            progressBarId = displayManager.showProgressDialog(fromScreen.get(), localization.getLanguage("sso_integration_message_wait"));
        }
    }

    private void hideProgressBar() {
        if (fromScreen.isPresent() && progressBarId != -1) {
            displayManager.dismissProgressDialog(fromScreen.get(), progressBarId);
        }
    }

    public class Listener extends SSOIDListener {

        /**
         * -1 is the unset value; getSSOID then only hides the progress dialog and returns.
         */
        private int result = -1;
        private long timestamp = 0;

        @Override
        public void getSSOID(String SSOID) {
            hideProgressBar();

            if (result == -1) {
                return;
            }
            if (result == 0) { //ok
                // The stored timestamp is used as the link's expiration time.
                String upgradeLink = getExternalUpgradeUrlWithSSO(SSOID, timestamp);
                if (Log.isLoggable(3)) {
                    Log.trace(TAG_LOG, "upgradeLink created");
                }
                Map<String, Object> params = new HashMap<>();
                params.put("PARAM_URL", upgradeLink);
                // The web-view screen receives the URL and a callback value from the customization
                // under these two keys.
                params.put("PARAM_CALLBACK", customization.externalUpgradeLinkWithSSOIntegrationCallback());
                if (fromScreen.isPresent()) {
                    displayManager.showActivityFromParent(Controller.ScreenID.WEB_VIEW_SCREEN_ID, fromScreen.get(), params);
                } else {
                    displayManager.showScreen(Controller.ScreenID.WEB_VIEW_SCREEN_ID, params);
                }
            } else if (result == 1) {
                displayManager.showMessage(
                        localization.getLanguage("sso_integration_message_error"));
            }
        }

        @Override
        public int getResult() {
            return result;
        }

        @Override
        public void setResult(int result) {
            this.result = result;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * okhttp3's HttpUrl.parse returns null for an unparseable link, and the resulting failure in
     * newBuilder is caught here along with any other exception. Either way, it is logged and
     * rethrown as IllegalArgumentException.
     */
    @NonNull
    protected String getExternalUpgradeUrlWithSSO(String SSOID, long expirationTime) {
        String paramName = customization.getExternalUpgradeLinkWithSSOIntegrationParameterName();
        String upgradeLink = customization.getExternalUpgradeLinkUrl();
        String externalUpgradeUrl;
        try {
            HttpUrl baseUrl = HttpUrl.parse(upgradeLink);
            externalUpgradeUrl = appendSSOIDparam(
                    baseUrl,
                    SSOID,
                    expirationTime,
                    paramName
            ).url().toString();
        } catch (Exception e) {
            Log.error(TAG_LOG, "External Upgrade Url is malformed " + upgradeLink, e);
            throw new IllegalArgumentException(
                    "External Upgrade Url is malformed " + upgradeLink, e);
        }
        return externalUpgradeUrl;
    }

    private HttpUrl appendSSOIDparam(HttpUrl baseUrl, String SSOID, long expirationTime, String paramName) {
        return baseUrl.newBuilder()
                .addQueryParameter(paramName, SSOID).addQueryParameter("expirationtime", String.valueOf(expirationTime))
                .build();
    }
}
