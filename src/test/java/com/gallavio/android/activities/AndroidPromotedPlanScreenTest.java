/*
 * Checks the promoted-plan (Upgrade) screen for an unpaid account under Robolectric against the
 * test server. The test signs in, opens the screen through openPromotedPlan and starts a plan
 * change. It then accepts the change on the confirmation screen, passes that screen's RESULT_OK
 * back to the promoted plan by hand and waits for the payment error dialog. openPromotedPlan is
 * public and static, so other tests can use it too.
 */
package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidPromotedPlanScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // Skipped when sign-in failed before the server was stored.
            server.stop();
        }
    }

    /**
     * An unpaid account's Upgrade (the promoted plan, opened by its screen id as the storage tab
     * does) offers the premium plan with its storage row; changing to it goes through the
     * confirmation screen and ends unpaid: the payment-not-completed error shows.
     */
    @Test
    public void aPlanChangeIsConfirmedAndEndsUnpaid() throws Exception {
        server = TestAccount.signIn();

        AndroidPromotedPlanScreen screen = openPromotedPlan();
        View upgrade = screen.findViewById(R.id.promoted_plan_upgrade);
        assertEquals("Premium", ((TextView) screen.findViewById(R.id.promoted_plan_name)).getText().toString());
        // The first child of the features group is the storage row; its text must begin with 100
        // GB of storage.
        TextView storage = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.promoted_plan_features)).getChildAt(0);
        assertTrue(storage.getText().toString(), storage.getText().toString().startsWith("100 GB of storage"));

        upgrade.performClick();
        // Upgrade starts the confirmation screen for a result; the test builds that screen from
        // the intent.
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        AndroidSubscriptionPlanUpdateConfirmationScreen confirmation =
                Robolectric.buildActivity(AndroidSubscriptionPlanUpdateConfirmationScreen.class, confirm).setup().get();
        confirmation.findViewById(R.id.subscription_plan_update_confirmation_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
        // Hands RESULT_OK back with no data; for this unpaid account the change then ends with the
        // payment error instead of a new plan.
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, null);
        String unpaid = "The payment was not completed: your plan has not changed.";
        // Polls the latest dialog's standard message view, which may not exist yet, until it shows
        // exactly the unpaid text.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null ? dialog.findViewById(android.R.id.message) : null;
            return message != null && unpaid.contentEquals(message.getText());
        });
    }

    /** Opens the promoted plan by its screen id, as the storage tab's Upgrade does, once its Upgrade shows. */
    public static AndroidPromotedPlanScreen openPromotedPlan() throws InterruptedException {
        // The activity is built from the intent showScreen started and returned only once its
        // Upgrade button is visible, so callers can click it at once.
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidPromotedPlanScreen screen = Robolectric.buildActivity(AndroidPromotedPlanScreen.class, open).setup().get();
        waitFor(() -> screen.findViewById(R.id.promoted_plan_upgrade).getVisibility() == View.VISIBLE);
        return screen;
    }
}
