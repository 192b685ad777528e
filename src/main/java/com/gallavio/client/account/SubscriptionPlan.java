package com.gallavio.client.account;

import com.gallavio.subscription.model.Plan;

/**
 * A plan as the subscription calls of SubscriptionHandler answer it.
 */
public class SubscriptionPlan extends Plan {
}
