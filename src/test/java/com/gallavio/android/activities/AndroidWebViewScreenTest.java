/*
 * Tests the web view screen with the network left out. The test calls the screen's WebViewClient
 * itself, injecting a failed load for one page and a finished load for another. One test opens the
 * screen through the display manager with URL and title parameters, then checks the error dialog
 * and that its try-again button reloads once. The other builds the screen straight from an intent
 * with a callback name and checks that a finished page carrying it ends the screen with RESULT_OK
 * and that address.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewScreenTest {

    /**
     * The address is only recorded and compared: the test supplies the load error and the finished
     * page itself.
     */
    private static final String PAGE = "http://127.0.0.1:8/help";

    /**
     * Runs the splash screen first and drains the main looper, then clears what startup launched.
     * It opens the web view screen through the display manager with params, checks that the next
     * started intent targets it, and answers the set-up screen after draining the looper again.
     */
    private AndroidWebViewScreen open(Map<String, Object> params) {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.WEB_VIEW_SCREEN_ID, params);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidWebViewScreen.class.getName(), intent.getComponent().getClassName());
        AndroidWebViewScreen screen = Robolectric.buildActivity(AndroidWebViewScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * A minimal request for the error callback: a main-frame GET for url, without redirect,
     * gesture or headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * The screen loads the page its caller gives; when the page cannot be loaded it says so, and
     * "try again" loads it again.
     */
    @Test
    public void showsTheGivenPageAndItsErrorWithTryAgain() {
        Map<String, Object> params = new HashMap<>();
        params.put("PARAM_URL", PAGE);
        params.put("PARAM_TITLE", "Help");
        AndroidWebViewScreen screen = open(params);
        WebView webView = screen.findViewById(R.id.actwebview_webview);
        ShadowWebView shadow = shadowOf(webView);
        // The screen loaded exactly the PARAM_URL it was given.
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals("Help", screen.getSupportActionBar().getTitle());

        // A host lookup failure stands for the page not loading.
        shadow.getWebViewClient().onReceivedError(webView, request(PAGE), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no error shown", dialog);
        // The host lookup error is shown as a no-connection message in an alert dialog.
        assertEquals("No connection. The page could not be loaded.", shadowOf(dialog).getMessage().toString());
        // The positive button is "try again"; one click must cause exactly one reload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getReloadInvocations());
    }

    /** A page whose address holds the caller's callback ends the screen with that address and title. */
    @Test
    public void theCallbackPageEndsTheScreenWithItsAddress() {
        // Built straight from an intent with the same parameter names as extras; PARAM_CALLBACK
        // names the query parameter that marks the callback page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidWebViewScreen.class)
                .putExtra("PARAM_URL", PAGE + "?aocTransID=42")
                .putExtra("PARAM_CALLBACK", "aocTransID");
        AndroidWebViewScreen screen = Robolectric.buildActivity(AndroidWebViewScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = screen.findViewById(R.id.actwebview_webview);
        // The finished address contains aocTransID, the callback name, so the screen ends with
        // RESULT_OK and hands back that full address as RESULT_URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE + "?aocTransID=42");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PAGE + "?aocTransID=42", shadowOf(screen).getResultIntent().getStringExtra("RESULT_URL"));
    }
}
