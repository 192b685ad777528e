package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.account.SubscriptionInfo;
import com.gallavio.client.controller.ChooseSubscriptionScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.ChooseSubscriptionScreen;
import com.gallavio.subscription.model.Plan;
import com.gallavio.ui.CompositionRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The plans the account can activate, as the controller loads them; picking one starts its
 * purchase through the controller. Started with the action in
 * {@link AndroidDisplayManager#EXTRA_TITLE}: "paymentRequired" when signing in needs a plan first,
 * "updatePlan" from the account's subscription entry.
 */
public class AndroidChooseSubscriptionScreen extends BaseScreenActivity implements ChooseSubscriptionScreen {

    private static final String UPDATE_PLAN = "updatePlan";

    private ChooseSubscriptionScreenController screenController;
    private String action;
    private final List<Plan> plans = new ArrayList<>();
    private ArrayAdapter<String> plansAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_subscription_screen);

        action = getIntent().getStringExtra(AndroidDisplayManager.EXTRA_TITLE);
        Controller controller = Controller.getInstance();
        screenController = new ChooseSubscriptionScreenController(controller, this, action,
                new SubscriptionHandler(controller.getConfiguration()),
                CompositionRoot.getTermsAndConditionsRepository(getApplicationContext()));

        plansAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView plansView = findViewById(R.id.choose_subscription_plans);
        plansView.setAdapter(plansAdapter);
        plansView.setOnItemClickListener((parent, view, position, id) ->
                screenController.startPurchaseProcess(plans.get(position)));

        screenController.initScreen();
    }

    /**
     * Called off the main thread by the controller once the plans are loaded.
     */
    @Override
    public void setSubscriptions(Vector activablePlans, SubscriptionInfo currentPlanInfo) {
        List<Plan> loaded = new ArrayList<>(activablePlans);
        runOnUiThread(() -> {
            plans.clear();
            plans.addAll(loaded);
            plansAdapter.clear();
            for (Plan plan : loaded) {
                plansAdapter.add(getString(R.string.choose_subscription_plan, plan.getDisplayname(),
                        String.valueOf(plan.getPrice()), plan.getCurrency(), plan.getPeriod()));
            }
        });
    }

    /**
     * From the account's subscription entry the screen closes; otherwise the startup flow goes on.
     */
    @Override
    public void goToNextScreen() {
        runOnUiThread(() -> {
            if (UPDATE_PLAN.equals(action)) {
                finish();
            } else {
                goToNextScreenInFlow();
            }
        });
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID;
    }
}
