/*
 * Follows sign-in into the single-plan offer and past it. The splash screen sets up the app, a
 * SapiServer offers PURCHASE_UPON_SIGNUP for an account without a plan, and the configuration is
 * pointed at that server and saved. The login screen is filled in and submitted, the offer screen
 * is built from the intent that login starts, and its skip text is clicked. nextScreen polls for
 * each started activity in turn.
 */
package com.gallavio.ui.purchaseuponsignup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSinglePlanTest {

    private SapiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A server that sells a plan at sign-up and an account without one: after signing in the flow
     * offers the plan; skipping it opens home.
     */
    @Test
    public void signingInWithoutAPlanOffersItAndSkippingOpensHome() throws Exception {
        // The splash screen runs first so the controller and its configuration exist before they
        // are read below.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        // Accepted terms and, below, a cleared pending email request keep those steps out of the
        // flow, leaving the plan offer as the screen the test expects after login.
        server.setTermsAccepted("demo", true);
        server.setFeatures("PURCHASE_UPON_SIGNUP");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.setEmailRequestPending(false);
        // Saved before the login screen is built, so that screen reads the server's sync address.
        configuration.save();
        // The login screen is built from whatever the splash screen started. Consuming that intent
        // through nextScreen means the next call sees only the screen opened by logging in.
        AndroidLoginScreen login = Robolectric.buildActivity(AndroidLoginScreen.class, nextScreen()).setup().get();

        ((EditText) login.findViewById(R.id.login_screen_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_screen_password)).setText("demo");
        login.findViewById(R.id.login_screen_login_button).performClick();
        Intent offer = nextScreen();
        assertEquals(PurchaseSinglePlan.class.getName(), offer.getComponent().getClassName());

        PurchaseSinglePlan screen = Robolectric.buildActivity(PurchaseSinglePlan.class, offer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The skip control is found by its localized text, not by an id.
        clickText(screen, Controller.getInstance().getLocalization().getLanguage("purchase_single_plan_skip"));
        assertEquals(AndroidMainScreen.class.getName(), nextScreen().getComponent().getClassName());
    }

    private static void clickText(PurchaseSinglePlan screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked; if no view matches, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private static Intent nextScreen() throws Exception {
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 seconds in all,
        // before failing. Each round drains posted work so that a started activity can be
        // recorded.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen opened");
    }
}
