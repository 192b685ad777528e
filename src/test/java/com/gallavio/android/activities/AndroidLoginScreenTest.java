package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoginScreenTest {

    private SapiServer server;
    private AndroidLoginScreen screen;

    /** A fresh install whose server setting points at the stand-in server, on its sign-in form. */
    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.save();
        Intent login = waitForNextScreen();
        screen = Robolectric.buildActivity(AndroidLoginScreen.class, login).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An empty field and a wrong password each keep the form and say why; then the right password
     * of an account that accepted the terms and gave its e-mail opens home. (One test: the app
     * keeps its start-up objects for the whole test class.)
     */
    @Test
    public void errorsKeepTheFormAndTheRightPasswordOpensHome() throws Exception {
        assertNull(logIn("demo", ""));
        assertEquals("Enter your username and password.", latestMessage());
        assertNull(logIn("demo", "wrong"));
        assertEquals("Wrong user name or password.", latestMessage());

        server.setTermsAccepted("demo", true);
        Controller.getInstance().getConfiguration().setEmailRequestPending(false);
        Intent next = logIn("demo", "demo");

        assertNotNull("signing in opened no screen: " + latestMessage(), next);
        assertEquals(AndroidMainScreen.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(AndroidMainScreen.class, next).setup();
    }

    private Intent logIn(String user, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.login_screen_username)).setText(user);
        ((EditText) screen.findViewById(R.id.login_screen_password)).setText(password);
        ShadowDialog.reset();
        screen.findViewById(R.id.login_screen_login_button).performClick();
        return waitForNextScreen();
    }

    /** The next screen started, or null when none starts and a message shows instead. */
    private Intent waitForNextScreen() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no message shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
