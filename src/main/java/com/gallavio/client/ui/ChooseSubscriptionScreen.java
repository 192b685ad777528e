package com.gallavio.client.ui;

import com.gallavio.client.account.SubscriptionInfo;

import java.util.Vector;

/**
 * The screen where the user picks a subscription plan.
 */
public interface ChooseSubscriptionScreen extends Screen {

    /**
     * Shows the plans the user can activate and the current subscription (null when there is
     * none).
     */
    void setSubscriptions(Vector activablePlans, SubscriptionInfo currentPlanInfo);

    void goToNextScreen();
}
