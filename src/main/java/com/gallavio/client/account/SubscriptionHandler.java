package com.gallavio.client.account;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.subscription.model.Plan;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The account's subscription on the server: the plans it offers, the current subscription and
 * its cancellation. An account with no subscription answers the SAPI error "SUB-1002".
 */
public class SubscriptionHandler {

    /** Where the last subscription read by setSubscriptionInfo is kept (its JSON). */
    static final String CONF_KEY_SUBSCRIPTION_INFO = "SUBSCRIPTION_INFO";

    private final Configuration configuration;

    public SubscriptionHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Every plan the server offers; isForSignUp asks for the plans offered on sign-up.
     */
    public List<Plan> getAvailableSubscriptionPlans(boolean isForSignUp) throws SapiException, IOException, JSONException {
        Vector<String> params = new Vector<>();
        if (isForSignUp) {
            params.add("signup=true");
        }
        JSONObject answer = query("subscription/plan", "get", params, "GET");
        Type type = new TypeToken<BaseApiWrapper<SubscriptionPlansWrapper>>() {}.getType();
        BaseApiWrapper<SubscriptionPlansWrapper> plans = JsonParserImpl.Companion.getNewInstance().fromJson(answer.toString(), type);
        if (plans == null || plans.getData() == null || plans.getData().plans == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(plans.getData().plans);
    }

    /**
     * The offered plan named planName; null when the server offers none by that name.
     */
    public SubscriptionPlan getCurrentSubscriptionByPlan(String planName) throws SapiException, IOException, JSONException {
        for (Plan plan : getAvailableSubscriptionPlans(false)) {
            if (planName.equals(plan.getName())) {
                return (SubscriptionPlan) plan;
            }
        }
        return null;
    }

    /**
     * The account's subscriptions, past and current, as the server lists them.
     */
    public List<SubscriptionInfo> getSubscriptionHistory() throws SapiException, IOException, JSONException {
        JSONObject answer = query("subscription/history", "get", null, "GET");
        JSONArray subscriptions = answer.getJSONObject(JsonConstants.JSON_OBJECT_DATA).getJSONArray("subscriptions");
        List<SubscriptionInfo> history = new ArrayList<>();
        for (int i = 0; i < subscriptions.length(); i++) {
            history.add(SubscriptionInfo.fromJSON(subscriptions.getJSONObject(i)));
        }
        return history;
    }

    /**
     * @throws SapiException "SUB-1002" when the account has no subscription
     */
    public SubscriptionInfo getCurrentSubscriptionInfo() throws SapiException, IOException, JSONException {
        JSONObject answer = query("subscription", "get", null, "GET");
        return SubscriptionInfo.fromJSON(answer.getJSONObject(JsonConstants.JSON_OBJECT_DATA));
    }

    /**
     * Reads the current subscription and keeps it in the configuration; with none, what was kept
     * is removed.
     */
    public void setSubscriptionInfo() throws SapiException, IOException, JSONException {
        String subscription = null;
        try {
            subscription = query("subscription", "get", null, "GET")
                    .getJSONObject(JsonConstants.JSON_OBJECT_DATA).toString();
        } catch (SapiException e) {
            if (!JsonConstants.ErrorCode.SUB_1002.equals(e.getCode())) {
                throw e;
            }
        }
        configuration.saveStringKey(CONF_KEY_SUBSCRIPTION_INFO, subscription);
        configuration.commit();
    }

    /**
     * Subscribes the account to plan when subscribed ("subscription", action "save"); a SAPI error
     * of the server fails it.
     */
    public Completable saveSubscription(Plan plan) {
        return Completable.fromAction(() -> {
            JSONObject subscription = new JSONObject().put("planname", plan.getName());
            JSONObject request = new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, subscription);
            JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                    .query("subscription", "save", null, null, request, "POST");
            if (SapiResultError.hasError(answer)) {
                throw SapiResultError.fromJSON(answer).toSapiException();
            }
        });
    }

    /**
     * Subscribes the account to plan ("subscription", action "save") and answers what the server
     * did: the plan now subscribed and its next renewal, or the plan a migration will move to.
     */
    public SaveSubscriptionPlanResponse saveSubscriptionPlan(Plan plan) throws SapiException, IOException, JSONException {
        JSONObject subscription = new JSONObject().put("planname", plan.getName());
        JSONObject request = new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, subscription);
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("subscription", "save", null, null, request, "POST");
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
        return data == null ? new SaveSubscriptionPlanResponse(null, null, null)
                : new SaveSubscriptionPlanResponse(data.optString("plan", null),
                        data.optString("nextrenewal", null), data.optString("migratetoplan", null));
    }

    /**
     * What the server answers to a saved subscription.
     */
    public static class SaveSubscriptionPlanResponse {

        private final String plan;
        private final String nextRenewal;
        private final String migrateToPlan;

        SaveSubscriptionPlanResponse(String plan, String nextRenewal, String migrateToPlan) {
            this.plan = plan;
            this.nextRenewal = nextRenewal;
            this.migrateToPlan = migrateToPlan;
        }

        public String getPlan() {
            return plan;
        }

        public String getNextRenewal() {
            return nextRenewal;
        }

        public String getMigrateToPlan() {
            return migrateToPlan;
        }
    }

    /**
     * The data of the plans answer, read as SubscriptionPlan.
     */
    private static class SubscriptionPlansWrapper {

        @SerializedName("plans")
        private List<SubscriptionPlan> plans;
    }

    public void cancelSubscriptionPlan() throws SapiException, IOException, JSONException {
        query("subscription", "cancel", null, "POST");
    }

    private JSONObject query(String name, String action, Vector<String> params, String method)
            throws SapiException, IOException, JSONException {
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query(name, action, params, null, null, method);
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        return answer;
    }
}
