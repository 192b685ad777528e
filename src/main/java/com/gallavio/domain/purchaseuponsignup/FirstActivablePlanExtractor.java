package com.gallavio.domain.purchaseuponsignup;

import android.util.Log;

import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.functional.Supplier;
import com.gallavio.subscription.model.Plan;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FirstActivablePlanExtractor} pulls the list of available sign-up plans and
 * returns the first one which is activateable. If the plans cannot be retrieved the
 * list is treated as empty, so the returned Single fails.
 */
public class FirstActivablePlanExtractor implements Supplier<Single<Plan>> {
    private static final String TAG_LOG = "FirstActivablePlanExtractor";
    private final SubscriptionHandler subscriptionHandler;

    public FirstActivablePlanExtractor(SubscriptionHandler handler) {
        this.subscriptionHandler = handler;
    }

    @Override
    public Single<Plan> get() {
        return getPlans()
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .filter(Plan::getActivateable)
                .firstOrError();
    }

    private Single<List<Plan>> getPlans() {
        return Single.fromCallable(() -> {
            List<Plan> list = new ArrayList<>();
            try {
                // A null list from the handler makes the Single fail, because fromCallable rejects
                // null results.
                list = subscriptionHandler.getAvailableSubscriptionPlans(/*isForSignUp*/ true);
            } catch (Exception e) {
                Log.e(TAG_LOG, "unable to get subscriptions", e);
                e.printStackTrace();
            }
            return list;
        });
    }
}
