/*
 * Signs in through TestAccount, keeping the returned server so tearDown can stop it. The test then
 * opens the account settings screen and triggers its logout menu item. After the main looper runs,
 * it reads the latest alert dialog and checks that both buttons show resolved text.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gallavio.androidsync.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidDisplayManagerTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // server stays null if signIn throws, and the check keeps tearDown from adding a
        // NullPointerException to that failure.
        if (server != null) {
            server.stop();
        }
    }

    /** The question that logging out asks has buttons that read Yes and No, not their keys. */
    @Test
    public void theLogoutQuestionSaysYesAndNo() throws Exception {
        server = TestAccount.signIn();
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class).setup().get();

        // clickMenuItem returns false when no item with this id was handled, which the assertion
        // turns into a failure.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_account_profile_logout));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
