/*
 * Exercises the onboarding screen under Robolectric without a signed-in account. Both tests first
 * build the splash screen and idle the main looper, so the app's start-up runs before onboarding
 * opens. Onboarding shows its dialogs later, so the tests poll with short sleeps and looper idles
 * until a dialog's view appears. The second test registers CountingMediaStore as the media-store
 * provider to count the random-photo queries made while the dialogs are up.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.gallavio.android.activities.onboarding.AndroidOnboardingScreen;
import com.gallavio.androidsync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AndroidOnboardingScreenTest {

    /** The onboarding's first dialog comes up; its login button opens the sign-in form (basic authentication). */
    @Test
    public void theFirstDialogsLoginButtonOpensTheSignInForm() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what the splash screen started, so the next started activity read later is the one
        // the login button opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AndroidOnboardingScreen screen = Robolectric.buildActivity(AndroidOnboardingScreen.class).setup().get();

        View login = null;
        // Polls up to 100 times, 50 ms apart, about five seconds in all; the sleep lets other
        // threads run and the idle runs what they posted to the main thread.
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
        // Onboarding finishes itself when it hands over to the login screen.
        assertTrue(screen.isFinishing());
    }

    /** With no pictures on the phone, the background's random photos are looked up again only after a pause. */
    @Test
    public void withNoPicturesTheBackgroundPhotosAreNotLookedUpWithoutPause() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without these permissions onboarding could not read the phone's pictures at all, so no
        // random lookups would be made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CountingMediaStore mediaStore = Robolectric.setupContentProvider(CountingMediaStore.class, MediaStore.AUTHORITY);
        AndroidOnboardingScreen screen = Robolectric.buildActivity(AndroidOnboardingScreen.class).setup().get();

        assertNotNull("the onboarding showed no dialog", waitForView(screen, R.id.onboarding_counter_dialog_show_button));
        screen.findViewById(R.id.onboarding_counter_dialog_show_button).performClick();
        assertNotNull("the sign-in dialog did not come", waitForView(screen, R.id.onboarding_signin_dialog_signup_button));

        // A lookup is counted when a query's sort order starts with RANDOM(); at least one must
        // happen, and fewer than ten by the time the sign-in dialog shows, a count that repeated
        // lookups with no pause would pass.
        int lookups = mediaStore.randomLookups.get();
        assertTrue("no random photos were looked up", lookups > 0);
        assertTrue("the random photos were looked up " + lookups + " times before the sign-in dialog", lookups < 10);
    }

    /**
     * Same polling as the first test but up to 200 tries of 50 ms, about ten seconds; returns null
     * if the view never appears.
     */
    private static View waitForView(AndroidOnboardingScreen screen, int id) throws InterruptedException {
        View view = null;
        for (int i = 0; i < 200 && view == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            view = screen.findViewById(id);
        }
        return view;
    }

    /** The phone's media store, counting the lookups of random photos. */
    public static class CountingMediaStore extends MediaStoreProvider {
        /**
         * Atomic so increments from any thread that queries the provider are not lost.
         */
        final AtomicInteger randomLookups = new AtomicInteger();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only queries sorted by RANDOM() are counted; every query still goes on to
            // MediaStoreProvider unchanged.
            if (sortOrder != null && sortOrder.startsWith("RANDOM()")) {
                randomLookups.incrementAndGet();
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
