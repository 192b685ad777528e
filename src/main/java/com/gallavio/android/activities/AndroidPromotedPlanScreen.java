package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.PromotedPlanScreenController;
import com.gallavio.client.controller.PromotedPlanScreenUpdate;
import com.gallavio.client.controller.SubscriptionHelper;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Screen;
import com.gallavio.dal.PromotedPlanRepository;
import com.gallavio.domain.purchaseuponsignup.PlanToDescriptionWithPriceAndPeriod;
import com.gallavio.functional.Optional;
import com.gallavio.subscription.model.Plan;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import subscription.update.SubscriptionUpdateConfirmation;

/**
 * The promoted plan (PROMOTED_PLAN_SCREEN_ID): the states PromotedPlanScreenController gives, the
 * plan's storage and feature rows, a button that changes to the plan (through its confirmation
 * screen) and, when there are other plans, one that lists them.
 */
public class AndroidPromotedPlanScreen extends BaseScreenActivity {

    private Localization localization;
    private PromotedPlanRepository repository;
    private SubscriptionUpdateConfirmation planUpdate;
    private PromotedPlanScreenUpdate.Status shownStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promoted_plan);
        Controller controller = AppInitializer.i(getApplicationContext()).getController();
        localization = controller.getLocalization();
        setTitle(localization.getLanguage("promoted_plan_title"));
        planUpdate = new SubscriptionUpdateConfirmation(this, new SubscriptionHandler(controller.getConfiguration()));
        repository = new PromotedPlanRepository();
        findViewById(R.id.promoted_plan_other_plans).setOnClickListener(v ->
                SubscriptionHelper.getNewInstance().showSubscriptionScreen(Optional.of((Screen) this)));
        disposables.add(repository.fetch()
                .andThen(new PromotedPlanScreenController().withPromotedPlanRepository(repository).getPromotedPlanUpdates())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, RXUtils.LOG_ERROR, () -> {
                    if (shownStatus == PromotedPlanScreenUpdate.Status.LOADING) {
                        showMessage("promoted_plan_none");
                    }
                }));
    }

    private void show(PromotedPlanScreenUpdate update) {
        shownStatus = update.getStatus();
        findViewById(R.id.promoted_plan_progress).setVisibility(
                shownStatus == PromotedPlanScreenUpdate.Status.LOADING ? View.VISIBLE : View.GONE);
        switch (shownStatus) {
            case NO_CONNECTION:
                showMessage("promoted_plan_no_connection");
                break;
            case ERROR:
                showMessage("promoted_plan_error");
                break;
            case PLAN:
                showPlan(update);
                break;
            default:
                break;
        }
    }

    private void showMessage(String key) {
        findViewById(R.id.promoted_plan_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.promoted_plan_name)).setText(localization.getLanguage(key));
    }

    private void showPlan(PromotedPlanScreenUpdate update) {
        Plan plan = update.getPlan();
        ((TextView) findViewById(R.id.promoted_plan_name)).setText(plan.getDisplayname());
        ((TextView) findViewById(R.id.promoted_plan_price)).setText(
                PlanToDescriptionWithPriceAndPeriod.with(localization).apply(plan));
        LinearLayout features = findViewById(R.id.promoted_plan_features);
        features.removeAllViews();
        for (PromotedPlanScreenUpdate.VisibleFeature feature : update.getVisibleFeatures()) {
            TextView row = new TextView(this);
            row.setText(feature.getTitle() + "\n" + feature.getSubtitle());
            features.addView(row);
        }
        View upgrade = findViewById(R.id.promoted_plan_upgrade);
        upgrade.setVisibility(View.VISIBLE);
        upgrade.setOnClickListener(v ->
                planUpdate.updatePlan(plan, repository.getAllPlansExceptCurrentImmediate().blockingGet()));
        findViewById(R.id.promoted_plan_other_plans).setVisibility(update.getHasOtherPlans() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        planUpdate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID;
    }
}
