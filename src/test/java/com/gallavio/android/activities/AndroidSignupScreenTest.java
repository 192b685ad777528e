/*
 * Checks that accepting the terms shown for a mobile sign-up starts the sign-up screen and
 * finishes the terms screen, then builds the sign-up screen from that intent to show that it sets
 * up.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallavio.androidsync.R;
import com.gallavio.client.ui.TermsOfServiceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSignupScreenTest {

    /** The mobile sign-up: accepting the terms opens the sign-up form in its place. */
    @Test
    public void acceptingTheTermsToSignUpOpensTheSignupForm() {
        // SIGNUP_ON_ACCEPT set to true is what makes accepting open the sign-up form rather than
        // only accepting.
        Intent terms = new Intent(RuntimeEnvironment.getApplication(), AndroidTermsOfServiceScreen.class)
                .putExtra(TermsOfServiceScreen.SIGNUP_ON_ACCEPT, true);
        AndroidTermsOfServiceScreen termsScreen = Robolectric.buildActivity(AndroidTermsOfServiceScreen.class, terms).setup().get();
        termsScreen.findViewById(R.id.terms_of_service_accept_button).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("accepting started no screen", next);
        assertEquals(AndroidSignupScreen.class.getName(), next.getComponent().getClassName());
        // Finishing the terms screen is what makes the sign-up form take its place instead of
        // opening above it.
        assertTrue(termsScreen.isFinishing());
        // Setting up the sign-up activity from the intent that was started fails the test if the
        // extras it needs are missing.
        Robolectric.buildActivity(AndroidSignupScreen.class, next).setup();
    }
}
