/*
 * Checks under Robolectric that the welcome screen's main action leads to the sign-in form. The
 * splash screen runs first and the activities it started are dropped. Then the welcome screen is
 * built, its button clicked, and the next started activity's class compared with the sign-in
 * screen's.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallavio.androidsync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidWelcomeScreenTest {

    /** The welcome screen of basic authentication without mobile sign-up: its button opens the sign-in form. */
    @Test
    public void theMainButtonOpensTheSignInForm() {
        // The splash screen runs first so the app's startup has happened before the welcome screen
        // is built.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what the splash screen started, so the next started activity read below is not one
        // of the splash screen's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AndroidWelcomeScreen screen = Robolectric.buildActivity(AndroidWelcomeScreen.class).setup().get();

        screen.findViewById(R.id.welcomescreen_main_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the button opened no screen", next);
        assertEquals(AndroidLoginScreen.class.getName(), next.getComponent().getClassName());
    }
}
