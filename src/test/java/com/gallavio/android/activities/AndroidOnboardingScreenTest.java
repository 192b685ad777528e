package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.gallavio.android.activities.onboarding.AndroidOnboardingScreen;
import com.gallavio.androidsync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidOnboardingScreenTest {

    /** The onboarding's first dialog comes up; its login button opens the sign-in form (basic authentication). */
    @Test
    public void theFirstDialogsLoginButtonOpensTheSignInForm() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AndroidOnboardingScreen screen = Robolectric.buildActivity(AndroidOnboardingScreen.class).setup().get();

        View login = null;
        for (int i = 0; i < 100 && login == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            login = screen.findViewById(R.id.onboarding_counter_dialog_login_button);
        }
        assertNotNull("the onboarding showed no dialog", login);
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the login button opened no screen", next);
        assertEquals(AndroidLoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
