package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavio.analytics.Analytics;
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
import com.gallavio.platform.PlatformFactory;
import com.gallavio.subscription.aoc.AOCSubscriptionPlanUpdate;
import com.gallavio.subscription.aoc.ChangePlanStatusService;
import com.gallavio.subscription.aoc.PaymentUrlProvider;
import com.gallavio.subscription.model.Plan;
import com.gallavio.subscription.sapi.SubscriptionClient;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import subscription.update.PlanUpdateListener;
import subscription.update.SubscriptionUpdateConfirmation;
import subscription.update.ViewFactory;

/**
 * The promoted plan (PROMOTED_PLAN_SCREEN_ID): the states PromotedPlanScreenController gives, the
 * plan's storage and feature rows, a button that changes to the plan (through the plan update its
 * payment type calls for) and, when there are other plans, one that lists them.
 */
public class AndroidPromotedPlanScreen extends BaseScreenActivity implements ViewFactory {

    private Controller controller;
    private Localization localization;
    private PromotedPlanRepository repository;
    private PlanUpdateListener planUpdate;
    private PromotedPlanScreenUpdate.Status shownStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promoted_plan);
        controller = AppInitializer.i(getApplicationContext()).getController();
        localization = controller.getLocalization();
        setTitle(localization.getLanguage("promoted_plan_title"));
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
        upgrade.setOnClickListener(v -> {
            planUpdate = createViewFor(plan.getPaymentType());
            planUpdate.updatePlan(plan, repository.getAllPlansExceptCurrentImmediate().blockingGet());
        });
        findViewById(R.id.promoted_plan_other_plans).setVisibility(update.getHasOtherPlans() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (planUpdate != null) {
            planUpdate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A plan changes through its confirmation screen, then the plan change call.
     */
    @Override
    public PlanUpdateListener createView() {
        return new SubscriptionUpdateConfirmation(this, new SubscriptionHandler(controller.getConfiguration()));
    }

    /**
     * A plan of the payment type "aoc" is paid on the web payment page, whose transaction is then
     * checked; the others change as createView does.
     */
    @Override
    public PlanUpdateListener createViewFor(String tag) {
        if (!"aoc".equals(tag)) {
            return createView();
        }
        SubscriptionClient client = (SubscriptionClient) CompositionRoot.getSubscriptionClient();
        return new AOCSubscriptionPlanUpdate(this, new PaymentUrlProvider(client), new ChangePlanStatusService(client),
                controller.getDisplayManager(), PlatformFactory.getDialogManager(), localization, Analytics.instance);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID;
    }
}
