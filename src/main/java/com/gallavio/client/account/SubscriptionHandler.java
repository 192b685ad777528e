package com.gallavio.client.account;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.subscription.model.Plan;
import com.gallavio.subscription.sapi.PlansWrapper;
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
        Type type = new TypeToken<BaseApiWrapper<PlansWrapper>>() {}.getType();
        BaseApiWrapper<PlansWrapper> plans = JsonParserImpl.Companion.getNewInstance().fromJson(answer.toString(), type);
        if (plans == null || plans.getData() == null || plans.getData().getPlans() == null) {
            return new ArrayList<>();
        }
        return plans.getData().getPlans();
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
