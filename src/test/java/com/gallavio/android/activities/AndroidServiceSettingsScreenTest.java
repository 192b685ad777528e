/*
 * Drives connecting an external service and activating its import against the test server. The
 * settings screen starts the authenticator for a result. The test posts the authorization page's
 * allow form itself and feeds the redirect back into the authenticator's WebViewClient, which ends
 * that screen with RESULT_OK. That result is handed to the settings screen by hand, the first
 * offered source is ticked and saved, and the test checks the settings result extras and the
 * sources the controller records as imported.
 */
package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MyConnectionsScreenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceSettingsScreenTest {

    /**
     * Started by signing in and stopped after the test; the null check covers a test that failed
     * before signing in.
     */
    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A service that is not connected is connected through its authorization page (allowed as a
     * browser would), then importing its pictures is saved: the screen answers that the import is
     * activated.
     */
    @Test
    public void connectsAServiceAndActivatesItsImport() throws Exception {
        server = TestAccount.signIn();
        // Loads the service's state from the server synchronously, so the settings screen built
        // next already has it.
        Controller.getInstance().getExternalServices().refreshServiceSync("facebook");

        Intent open = new Intent().putExtra(MyConnectionsScreenController.SERVICE_NAME_PARAM, "facebook");
        AndroidServiceSettingsScreen settings = Robolectric.buildActivity(AndroidServiceSettingsScreen.class, open).setup().get();
        settings.findViewById(R.id.service_settings_connect).performClick();
        // The same intent is used to build the authenticator and, later, as the request passed to
        // receiveResult.
        Intent auth = shadowOf(settings).getNextStartedActivityForResult().intent;
        AndroidServiceAuthenticatorScreen authenticator =
                Robolectric.buildActivity(AndroidServiceAuthenticatorScreen.class, auth).setup().get();
        WebView page = authenticator.findViewById(R.id.actwebview_webview);
        // The last URL loaded in the web view is the authorization page; allow answers the address
        // that page redirects to.
        String back = allow(shadowOf(page).getLastLoadedUrl());
        // Offering that address to the client plays the browser following the redirect, which is
        // what ends the authenticator.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());

        // The two activities are built separately, so the authenticator's result is delivered to
        // the settings screen by hand, with no data intent.
        shadowOf(settings).receiveResult(auth, Activity.RESULT_OK, null);
        LinearLayout sources = settings.findViewById(R.id.service_settings_sources);
        // Two source checkboxes appear once the connected service is read; the first is the one
        // the final assertion expects to be "pictures".
        waitFor(() -> sources.getChildCount() == 2);
        ((CheckBox) sources.getChildAt(0)).setChecked(true);
        settings.findViewById(R.id.service_settings_save).performClick();
        // Saving finishes the screen asynchronously, so the result intent is read only after
        // isFinishing turns true.
        waitFor(settings::isFinishing);

        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("RESULT_IMPORT_ACTIVATED", false));
        assertEquals("facebook", result.getStringExtra("RESULT_IMPORT_SERVICE"));
        assertEquals("pictures", Controller.getInstance().getExternalServices().getService("facebook").getImportedSources().get(0));
    }

    /** Allows the authorization page, as its form does, and answers where it sends the browser. */
    private static String allow(String pageUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // instead of the page they point to.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream body = connection.getOutputStream()) {
            body.write("allow=Allow".getBytes(StandardCharsets.UTF_8));
        }
        // Anything but a redirect means the allow post was refused, and the test fails here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
