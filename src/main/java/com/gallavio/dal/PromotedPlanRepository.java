/*
 * Downloads the subscription plan list from the server, caches it in the controller's store under
 * a fixed key, and later picks from that cache either one promoted plan or every activatable plan
 * except the current one. fetch must complete before the read methods can see new data, since
 * getPromotedPlanImmediate and getAllPlansExceptCurrentImmediate only read the store and never
 * call the server. The SAPI handler is built lazily from the controller configuration unless one
 * is injected first with withSapiHandler.
 */
package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SubscriptionHelper;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.subscription.model.Plan;
import com.gallavio.subscription.sapi.PlansWrapper;
import com.gallavio.util.Log;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PromotedPlanRepository {

    private static final String TAG_LOG = PromotedPlanRepository.class.getSimpleName();
    private static final String PLANS = "subscription/plan";
    private SapiHandler sapiHandler;

    /**
     * Runs on the IO scheduler; an exception from the query, parsing or storing is logged and then
     * swallowed by onErrorComplete, so callers cannot tell a failed fetch from a successful one.
     */
    public Completable fetch() {

        return Completable
                .fromAction(() -> {
                    JSONObject response = getSapiHandler().query(PLANS, "get", null, null, null, "GET");
                    Type jsonType = new TypeToken<BaseApiWrapper<PlansWrapper>>() {}.getType();


                    Log.debug(TAG_LOG, "plans from server: " + response.toString());
                    BaseApiWrapper<PlansWrapper> data = JsonParserImpl.Companion.getNewInstance().fromJson(response.toString(), jsonType);
                    // A response carrying an error, or with no data, leaves the previously cached
                    // plans untouched.
                    if(data.getError() != null || data.getData() == null) {
                        return;
                    }

                    persist(data);
                })
                .doOnError(
                        e -> Log.error(TAG_LOG, "Error fetching subscriptions to select promoted plan", e)
                )
                .onErrorComplete()
                .subscribeOn(Schedulers.io());
    }

    private void persist(BaseApiWrapper<PlansWrapper> data) {
        Controller.getInstance().getStore().put(
                PLANS,
                data
        );
    }

    /**
     * Takes effect only if called before the first getSapiHandler call builds the default handler;
     * returns this for chaining.
     */
    public PromotedPlanRepository withSapiHandler(SapiHandler sapiHandler) {
        this.sapiHandler = sapiHandler;
        return this;
    }

    public SapiHandler getSapiHandler() {
        if(sapiHandler == null) {
            sapiHandler = new SapiHandler(Controller.getInstance().getConfiguration(), Controller.getInstance().getConfiguration().getCredentialsProvider());
        }
        return sapiHandler;
    }

    public Maybe<Plan> getPromotedPlanImmediate() {
        return getPlansList()
                .flatMap(this::getPromotedPlan);
    }

    private Maybe<List<Plan>> getPlansList() {
        Type jsonType = new TypeToken<BaseApiWrapper<PlansWrapper>>() {}.getType();

        // The result follows the store's Maybe: when it emits nothing, getPromotedPlanImmediate
        // emits nothing and getAllPlansExceptCurrentImmediate gives an empty list.
        return Controller.getInstance().getStore().<BaseApiWrapper<PlansWrapper>>get(PLANS, jsonType)
                .map(d -> ((PlansWrapper) d.getData()).getPlans());
    }

    /**
     * A plan is considered promoted if
     *  it is is activeable
     *  and has the highest business value
     */
    protected Maybe<Plan> getPromotedPlan(List<Plan> plans) {

        // Filter activable plans and non-zero business value
        List<Plan> activablePlansWithBusinessValueGreaterThan0 = Observable.fromIterable(plans)
                .filter(hasProperActivateableState)
                .filter(hasBusinessValueGreaterThan0)
                .toList()
                .blockingGet();

        // Return empty if no plans in List
        if(activablePlansWithBusinessValueGreaterThan0.size() == 0) {
            // The filtering above runs synchronously on the calling thread through blockingGet;
            // with no plan left after it, nothing is promoted.
            return Maybe.empty();
        }

        // Sort and order descending
        Collections.sort(activablePlansWithBusinessValueGreaterThan0, (o1, o2) -> o1.getBusinessvalue().compareTo(o2.getBusinessvalue()));
        // Sorting ascending by business value and then reversing puts the highest first; values 5,
        // 2, 9 become 9, 5, 2.
        Collections.reverse(activablePlansWithBusinessValueGreaterThan0);

        // Return empty if the two highest plans share the same business value
        if(activablePlansWithBusinessValueGreaterThan0.size()  > 1
                && activablePlansWithBusinessValueGreaterThan0.get(0).getBusinessvalue().equals(activablePlansWithBusinessValueGreaterThan0.get(1).getBusinessvalue())
        ) {
            // A tie at the top means no single promoted plan: values 5, 5, 3 give empty, while 7,
            // 5 give the plan worth 7.
            return Maybe.empty();
        }

        Plan promotedPlan = activablePlansWithBusinessValueGreaterThan0.get(0);
        Log.debug(TAG_LOG, "promoted plan is " + promotedPlan.getName());

        boolean isUpgradePlanAvailable = new SubscriptionHelper().isUpgradeLinkAvailable();
        if (isUpgradePlanAvailable) {
            // in case the upgrade link is available, we are going to use it even if the promoted plan is the current one.
            // So we allow to show that card
            return Maybe.just(promotedPlan);
        } else if (isCurrentPlan(promotedPlan)) {
            // Without an upgrade link, a promoted plan whose message code matches the constant in
            // isCurrentPlan is the one already held, so no card is offered.
            Log.debug(TAG_LOG, "We are already in the promoted plan, returning empty");
            return Maybe.empty();
        }

        return Maybe.just(promotedPlan);
    }

    private boolean isCurrentPlan(Plan plan) {
        return "NA-000".equals(plan.getMessagecode());
    }

    /**
     * Returns all the activable plans except the current plan
     */
    public Single<List<Plan>> getAllPlansExceptCurrentImmediate() {
        // toSingle turns an empty cache into an empty list rather than an error, and the
        // activateable filter is the same one used for the promoted plan.
        return getPlansList()
                .toSingle(Arrays.asList()) // if empty, return an empty list
                .flatMapObservable(Observable::fromIterable)
                .filter(hasProperActivateableState)
                .filter(isNotCurrentPlan)
                .toList();
    }

    private final Predicate<? super Plan> isNotCurrentPlan = p -> !isCurrentPlan(p);

    /**
     * Null business values are rejected before the comparison, so the sort in getPromotedPlan
     * never meets a null.
     */
    private Predicate<? super Plan> hasBusinessValueGreaterThan0 = p -> p.getBusinessvalue() != null && p.getBusinessvalue() > 0;

    /**
     * When the customization enables showing inactive subscriptions every plan passes; otherwise
     * the plan's own activateable flag decides, read at filtering time.
     */
    private Predicate<? super Plan> hasProperActivateableState = p -> Controller.getInstance().getCustomization().isShowInactiveSubscriptionsEnabled() ? true : p.getActivateable();

}
