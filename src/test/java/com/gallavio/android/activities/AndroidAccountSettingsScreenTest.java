/*
 * Drives the account settings screen under Robolectric against a local SapiServer holding a
 * signed-in test account. One test follows logout from home's side menu, through the confirmation
 * dialog, to the login screen. The other checks the storage tab's quota text for an unpaid
 * account. Robolectric only records the Intents of started activities, so the tests build each
 * next screen from the recorded Intent. The main looper is idled after each click so that posted
 * work and dialogs appear.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccountSettingsScreenTest {

    private SapiServer server;

    /**
     * Stops the server after each test. The null check covers a test that failed before signing
     * in.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A signed-in user opens account settings from home's side menu, chooses log out and confirms:
     * the app goes back to its first screen (the login form for basic authentication) and must
     * sign in again.
     */
    @Test
    public void confirmedLogoutReturnsToTheLoginScreen() throws Exception {
        server = TestAccount.signIn();
        server.setPaid("demo", true);
        Configuration configuration = Controller.getInstance().getConfiguration();

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(android.R.id.home));
        home.findViewById(R.id.main_screen_side_menu_account).performClick();
        // The side menu's account item must have started the settings screen. The test then builds
        // that screen from this same Intent so that it gets the Intent's extras.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidAccountSettingsScreen.class.getName(), settings.getComponent().getClassName());
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class, settings).setup().get();
        // Runs what the screen posted to the main looper during setup, before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_account_profile_logout));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("log out asked nothing", question);
        // The positive button confirms the logout, and the idle after it lets the next screen be
        // started.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the logout opened no screen", next);
        assertEquals(AndroidLoginScreen.class.getName(), next.getComponent().getClassName());
        // Besides switching screens, the logout must leave the configuration marking the
        // credentials check as pending.
        assertTrue(configuration.isCredentialsCheckPending());
    }

    /** An unpaid account's storage tab shows its free plan's quota and what it uses, with no error. */
    @Test
    public void theStorageTabOfAnUnpaidAccountShowsItsQuota() throws Exception {
        server = TestAccount.signIn();

        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class).setup().get();
        TextView size = screen.findViewById(R.id.account_settings_storage_size_title);
        // The size text is filled in asynchronously, so the test settles on the condition that it
        // reads 5 GB before asserting anything.
        TestAccount.settle(() -> "5 GB".contentEquals(size.getText()));

        assertEquals("5 GB", size.getText().toString());
        assertEquals("0 bytes used", ((TextView) screen.findViewById(R.id.account_settings_storage_size_used)).getText().toString());
        // No alert dialog shows that loading the storage details raised no error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
