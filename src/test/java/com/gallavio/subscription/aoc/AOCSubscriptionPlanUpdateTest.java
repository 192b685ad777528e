/*
 * Takes an account that pays on a payment page through an upgrade that ends unpaid. It signs in
 * with TestAccount, sets the payment type, opens the promoted-plan screen, clicks Upgrade and
 * waits for the web-view screen to start. It then builds that screen, fetches the page from the
 * server, finishes the page by hand, passes the result back, and waits for the toast.
 */
package com.gallavio.subscription.aoc;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gallavio.android.activities.AndroidPromotedPlanScreen;
import com.gallavio.android.activities.AndroidPromotedPlanScreenTest;
import com.gallavio.android.activities.AndroidWebViewScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AOCSubscriptionPlanUpdateTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // The server is null if signIn threw before returning it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An unpaid account whose plans are paid on a payment page: Upgrade (the promoted plan) opens the stand-in
     * server's page in the web view, whose return address (the transaction's id in aocTransID) ends it, and the
     * transaction's check ends unpaid: the payment-not-completed message shows.
     */
    @Test
    public void aPlanPaidOnThePaymentPageEndsUnpaid() throws Exception {
        server = TestAccount.signIn();
        server.setPaymentType("demo", "aoc");

        AndroidPromotedPlanScreen screen = AndroidPromotedPlanScreenTest.openPromotedPlan();
        screen.findViewById(R.id.promoted_plan_upgrade).performClick();
        // A one-element array lets the lambda record the intent it finds.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // waitFor polls until this returns true. Each poll takes the next started activity and
        // keeps only the one whose request code is the web-view screen's ordinal.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.requestCode == Controller.ScreenID.WEB_VIEW_SCREEN_ID.ordinal()) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent web = started[0].intent;
        String page = web.getStringExtra("PARAM_URL");
        assertTrue(page, page.startsWith(server.getBaseUrl()));
        AndroidWebViewScreen webScreen = Robolectric.buildActivity(AndroidWebViewScreen.class, web).setup().get();
        WebView webView = webScreen.findViewById(R.id.actwebview_webview);
        // The web view was asked to load exactly the page from the intent.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The page is fetched directly, and after redirects getURL gives the final address, which
        // is handed to the web view client as the finished page.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());
        // The web view client is called by hand with that address, and the web screen is expected
        // to finish with RESULT_OK.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, connection.getURL().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(webScreen).getResultCode());
        // The web screen's result is delivered to the promoted-plan screen as the answer to its
        // request.
        shadowOf(screen).receiveResult(web, Activity.RESULT_OK, shadowOf(webScreen).getResultIntent());
        // The transaction check finishes later, so the test polls for the message.
        waitFor(() -> "The payment was not completed: your plan has not changed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
