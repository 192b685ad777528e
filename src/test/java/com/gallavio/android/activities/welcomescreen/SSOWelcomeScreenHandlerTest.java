/*
 * Checks the SSO variant of the welcome screen. After the splash screen sets the app up, an
 * SSOWelcomeScreenHandler is attached to a welcome screen's inflated overlay and its main action
 * is clicked. The SSO login activity it starts is then built, and building it must start the
 * sign-in form.
 */
package com.gallavio.android.activities.welcomescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.android.activities.AndroidWelcomeScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.sso.SSOLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSOWelcomeScreenHandlerTest {

    /** The SSO welcome's login button opens the SSO login screen, which leads to the sign-in form. */
    @Test
    public void theSsoLoginLeadsToTheSignInForm() {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidWelcomeScreen welcome = Robolectric.buildActivity(AndroidWelcomeScreen.class).setup().get();
        // Cleared after the welcome screen is built, so what its own setup started is not taken
        // for the click's result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SSOWelcomeScreenHandler handler = new SSOWelcomeScreenHandler(welcome);
        // The handler's layout is inflated without a parent and handed to handleView, which hooks
        // up the button clicked below.
        View overlay = welcome.getLayoutInflater().inflate(handler.getLayoutResourceId(), null);
        handler.handleView(overlay);

        overlay.findViewById(R.id.welcomescreen_main_action).performClick();
        Intent sso = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), sso.getComponent().getClassName());
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class, sso).setup().get();

        // Building the SSO login activity is enough for it to start the sign-in screen; no further
        // click is made.
        assertEquals(AndroidLoginScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
