package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapisync.sapi.AuthenticatedHttpClientProviderImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidMobileConnectLoginScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An OAuth2 install opens the Mobile Connect screen; the login page's redirect carries a code
     * and state, which the server validates into tokens: they are kept and the flow goes on past
     * the terms (accepted on the server, read with those tokens) to the e-mail request.
     */
    @Test
    public void validCodeKeepsTheTokensAndGoesOnInTheFlow() throws Exception {
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        server.setTermsAccepted("demo", true);
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.setAuthType(CredentialsProvider.CRED_TYPE_OAUTH2);
        configuration.save();
        // The app's one authenticated HTTP client was made at start for this build's default basic
        // authentication; an OAuth2 install makes it with the OAuth2 interceptor.
        Field client = AuthenticatedHttpClientProviderImpl.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidMobileConnectLoginScreen.class.getName(), opened.getComponent().getClassName());
        AndroidMobileConnectLoginScreen screen =
                Robolectric.buildActivity(AndroidMobileConnectLoginScreen.class, opened).setup().get();
        WebView webView = screen.findViewById(R.id.mobile_connect_webview);

        // The customization of this build has no login page address, so the test signs in on the
        // server's page itself and hands its redirect to the web view.
        Uri redirect = Uri.parse(signIn("demo", "demo"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(redirect)));

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertNotNull("the sign-in started no screen", next);
        assertNotNull(configuration.getOAuth2AccessToken());
        assertEquals(AndroidEmailRequestScreen.class.getName(), next.getComponent().getClassName());
    }

    /** Posts the server's Mobile Connect login form; the redirect's address. */
    private String signIn(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/mobileconnect/authorize").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("redirect_uri=gallavio%3A%2F%2Fmobileconnect&username=" + user + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
