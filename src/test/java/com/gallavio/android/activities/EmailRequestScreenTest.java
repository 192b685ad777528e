/*
 * Checks that saving an address on the e-mail request screen reaches the server and clears the
 * pending request. The test signs in through TestAccount, types an address into the screen and
 * clicks save. It then drains the main looper until some activity is started. Finally it checks
 * that the new screen is not the request screen itself, that the server holds a validation token
 * for user "demo" and the address, and that the configuration no longer marks a request as
 * pending.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class EmailRequestScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // Null when the test failed before signIn returned, so there is no server to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** A signed-in user saves the requested address: the request is done and the flow goes on. */
    @Test
    public void savingTheAddressEndsTheRequestAndOpensTheNextScreen() throws Exception {
        server = TestAccount.signIn();
        // Taken before the screen is built; the same configuration object is checked for the
        // pending flag at the end.
        Configuration configuration = Controller.getInstance().getConfiguration();

        ActivityController<AndroidEmailRequestScreen> screen = Robolectric.buildActivity(AndroidEmailRequestScreen.class).setup();
        ((EditText) screen.get().findViewById(R.id.email_request_screen_address)).setText("demo@example.com");
        screen.get().findViewById(R.id.email_request_screen_save_button).performClick();

        Intent next = null;
        // Up to 200 rounds of 50 ms, about 10 s, because the next screen is started some time
        // after the click; each round drains the looper and then checks for a started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the saved address opened no screen", next);
        assertNotEquals(AndroidEmailRequestScreen.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.getEmailValidationToken("demo", "demo@example.com"));
        assertFalse(configuration.isEmailRequestPending());
    }
}
