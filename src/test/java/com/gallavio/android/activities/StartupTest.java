/*
 * Launches a fresh install through the splash screen and polls until it starts an activity. That
 * activity must be the sign-in screen, which is then built as well. Finally the app's log file is
 * read, and the test fails if it contains the word Exception.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * A fresh install: the launcher initializes the app without an exception in the app's log, and
     * the startup flow opens the sign-in form.
     */
    @Test
    public void launcherOpensTheFirstScreenOfAFreshInstall() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        Intent next = null;
        // At most 200 rounds of 50 ms, about 10 s, draining the main looper each round until the
        // splash screen starts its next activity.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the splash screen started no screen", next);
        assertEquals(AndroidLoginScreen.class.getName(), next.getComponent().getClassName());
        // Built from the splash screen's intent so the sign-in screen's own startup is covered by
        // the log check below.
        Robolectric.buildActivity(AndroidLoginScreen.class, next).setup();

        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/synclog.txt");
        String logText = new String(Files.readAllBytes(log.toPath()));
        // The whole log is the failure message, so a failing run shows the exception found.
        assertFalse(logText, logText.contains("Exception"));
    }
}
