package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidPromotedPlanScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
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
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidPromotedPlanScreen screen = Robolectric.buildActivity(AndroidPromotedPlanScreen.class, open).setup().get();
        View upgrade = screen.findViewById(R.id.promoted_plan_upgrade);
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("Premium", ((TextView) screen.findViewById(R.id.promoted_plan_name)).getText().toString());
        TextView storage = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.promoted_plan_features)).getChildAt(0);
        assertTrue(storage.getText().toString(), storage.getText().toString().startsWith("100 GB of storage"));

        upgrade.performClick();
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        AndroidSubscriptionPlanUpdateConfirmationScreen confirmation =
                Robolectric.buildActivity(AndroidSubscriptionPlanUpdateConfirmationScreen.class, confirm).setup().get();
        confirmation.findViewById(R.id.subscription_plan_update_confirmation_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, null);
        String unpaid = "The payment was not completed: your plan has not changed.";
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null ? dialog.findViewById(android.R.id.message) : null;
            return message != null && unpaid.contentEquals(message.getText());
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }
}
