/*
 * Drives the storage tab of AndroidAccountSettingsScreen under Robolectric for an account signed
 * in through TestAccount. openStorageTab signs in, enables subscriptions in the controller
 * configuration, opens the screen with the tab extra set to 1, and polls until the
 * terminate-subscription view is visible. confirm waits for the latest dialog and presses its
 * positive button. Each test follows the same order: open the tab, trigger an action, confirm,
 * then check the toast, the server's call count or the terminate views.
 */
package com.gallavio.ui.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.android.activities.AndroidAccountSettingsScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccountSettingsStorageFragmentTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // server stays null when signIn throws before the assignment, so this check keeps tearDown
        // from hiding the real failure behind a NullPointerException.
        if (server != null) {
            server.stop();
        }
    }

    private AndroidAccountSettingsScreen openStorageTab() throws Exception {
        server = TestAccount.signIn();
        // Signing in reads from the server's capabilities that it sells subscriptions (TestAccount skips that step).
        Controller.getInstance().getConfiguration().setSubscriptionsEnabled(true);
        // The extra TABID set to 1 selects the storage page, so this index must match the screen's
        // tab order.
        Intent storage = new Intent(RuntimeEnvironment.getApplication(), AndroidAccountSettingsScreen.class).putExtra("TABID", 1);
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class, storage).setup().get();
        View terminate = screen.findViewById(R.id.account_settings_terminate_subscription);
        // settle polls the condition and reports whether it became true. The visible terminate
        // button is the signal that the storage page has loaded.
        assertTrue("the storage page did not load", TestAccount.settle(() -> terminate.getVisibility() == View.VISIBLE));
        return screen;
    }

    private static void confirm() throws InterruptedException {
        // The dialog appears asynchronously, so the test polls for it before clicking. The cast
        // expects the AppCompat AlertDialog and fails if the screen shows any other dialog type.
        assertTrue("nothing asked", TestAccount.settle(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Empty trash asks first; confirmed, the account's trash on the server is emptied. */
    @Test
    public void confirmedEmptyTrashEmptiesTheAccountsTrash() throws Exception {
        AndroidAccountSettingsScreen screen = openStorageTab();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_account_storage_empty_trash));
        confirm();

        assertTrue(TestAccount.settle(() -> "Trash emptied".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one empty call must reach the server, so a repeated request caused by the
        // confirmation would also fail here.
        assertEquals(1, server.getCallCount("/sapi/media/trash", "empty"));
    }

    /** Close account, confirmed, terminates the service: the page says when the account closes. */
    @Test
    public void confirmedCloseAccountTellsWhenTheAccountCloses() throws Exception {
        AndroidAccountSettingsScreen screen = openStorageTab();

        screen.findViewById(R.id.account_settings_terminate_subscription).performClick();
        confirm();

        TextView status = screen.findViewById(R.id.account_settings_terminate_status_text);
        assertTrue("no closing date shown", TestAccount.settle(() -> status.getVisibility() == View.VISIBLE));
        // The status text is passed as the assertion message, so a mismatch shows what the page
        // actually said. Only the prefix is fixed, so only the prefix is compared.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Your account will be closed in "));
        // The terminate button turning GONE shows that the page switched from offering termination
        // to reporting it.
        assertEquals(View.GONE, screen.findViewById(R.id.account_settings_terminate_subscription).getVisibility());
    }
}
