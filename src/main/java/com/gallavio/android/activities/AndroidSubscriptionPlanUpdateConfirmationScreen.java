/*
 * Reads the plan passed in the intent, shows a localized title and a message naming it with its
 * priced description, and reports the user's choice back as the activity result.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.purchaseuponsignup.PlanToDescriptionWithPriceAndPeriod;
import com.gallavio.subscription.model.Plan;

/**
 * Asks to confirm a plan change (SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID, extra EXTRA_PLAN):
 * confirming ends it with RESULT_OK, which SubscriptionUpdateConfirmation takes as the go-ahead.
 */
public class AndroidSubscriptionPlanUpdateConfirmationScreen extends BaseScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subscription_plan_update_confirmation);
        Localization localization = AppInitializer.i(getApplicationContext()).getController().getLocalization();
        // The caller must put a Plan under this key, since the message below dereferences it.
        Plan plan = (Plan) getIntent().getSerializableExtra("EXTRA_PLAN");
        // Both placeholders are swapped with String.replace, which changes every occurrence and
        // leaves the template as is when one is absent.
        setTitle(localization.getLanguage("subscription_plan_update_confirmation_title"));
        ((TextView) findViewById(R.id.subscription_plan_update_confirmation_message)).setText(
                localization.getLanguage("subscription_plan_update_confirmation_message")
                        .replace("${PLAN_NAME}", plan.getDisplayname())
                        .replace("${PLAN_DESCRIPTION}", PlanToDescriptionWithPriceAndPeriod.with(localization).apply(plan)));
        findViewById(R.id.subscription_plan_update_confirmation_confirm).setOnClickListener(v -> {
            // The result must be set before finish so the caller receives it.
            setResult(Activity.RESULT_OK);
            finish();
        });
        findViewById(R.id.subscription_plan_update_confirmation_cancel).setOnClickListener(v -> {
            // Leaving with back sets no result, so the caller also gets Android's default of
            // RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID;
    }
}
