package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidPromotedPlanScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An unpaid account's Upgrade (the promoted plan, opened by its screen id as the storage tab
     * does) offers the Plus plan with its storage row, paid on a payment page: the web view opens
     * the stand-in server's page, whose return address (the transaction's id in aocTransID) ends
     * it, and the transaction's check ends unpaid: the payment-not-completed message shows.
     */
    @Test
    public void aPlanPaidOnThePaymentPageEndsUnpaid() throws Exception {
        server = TestAccount.signIn();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidPromotedPlanScreen screen = Robolectric.buildActivity(AndroidPromotedPlanScreen.class, open).setup().get();
        View upgrade = screen.findViewById(R.id.promoted_plan_upgrade);
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("Plus", ((TextView) screen.findViewById(R.id.promoted_plan_name)).getText().toString());
        TextView storage = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.promoted_plan_features)).getChildAt(0);
        assertTrue(storage.getText().toString(), storage.getText().toString().startsWith("500 GB of storage"));

        upgrade.performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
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
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, connection.getURL().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(webScreen).getResultCode());
        shadowOf(screen).receiveResult(web, Activity.RESULT_OK, shadowOf(webScreen).getResultIntent());
        waitFor(() -> "The payment was not completed: your plan has not changed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
