/*
 * Checks that signing in with an account the server marks as payment-required leads to the
 * subscription screen and its plan list. The splash screen is built first, then a local server
 * with one such account is started and the saved sync address is pointed at it. The test fills in
 * and submits the login form. waitForNextScreen polls the main looper and the application's queue
 * of started activities, handing each following step the intent of the screen that opened. The
 * plan list fills in later, so its rows are polled for too.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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
public class AndroidChooseSubscriptionScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** An account that must pay first signs in to the plans it can buy. */
    @Test
    public void signingInWithPaymentRequiredListsThePlans() throws Exception {
        // The splash screen is set up first; the intent it starts stays queued and is what the
        // waitForNextScreen call in the login build below picks up.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        server = SapiServer.start();
        server.addAccount("payer", "payer");
        server.setPaymentRequired("payer", true);
        Configuration configuration = Controller.getInstance().getConfiguration();
        // save persists the changed sync address, so the sign-in request later goes to this
        // server.
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.save();
        // waitForNextScreen runs before the build and takes the splash screen's started intent;
        // after about 10 s with none, the login screen is built from null.
        AndroidLoginScreen login = Robolectric.buildActivity(AndroidLoginScreen.class, waitForNextScreen()).setup().get();

        ((EditText) login.findViewById(R.id.login_screen_username)).setText("payer");
        ((EditText) login.findViewById(R.id.login_screen_password)).setText("payer");
        login.findViewById(R.id.login_screen_login_button).performClick();
        Intent next = waitForNextScreen();

        assertNotNull("signing in opened no screen", next);
        assertEquals(AndroidChooseSubscriptionScreen.class.getName(), next.getComponent().getClassName());
        ListView plans = Robolectric.buildActivity(AndroidChooseSubscriptionScreen.class, next).setup().get()
                .findViewById(R.id.choose_subscription_plans);
        // Polls for at most 200 rounds of 50 ms (about 10 s) and stops as soon as the list has any
        // row.
        for (int i = 0; i < 200 && plans.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, plans.getCount());
        assertEquals("Premium: 2.99 EUR / M", plans.getItemAtPosition(0));
    }

    /**
     * Each round runs the work posted to the main looper, then takes the next started activity off
     * the queue, so successive calls return different intents.
     */
    private Intent waitForNextScreen() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // null after 200 rounds of 50 ms when no screen has started.
        return null;
    }
}
