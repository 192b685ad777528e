package com.gallavio.client.account;

import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONObject;

/**
 * The account's subscription as the server answers it: the plan, its status ("active",
 * "canceled", "migrated"...), the next renewal date, the time left of a migrated plan (ms) and,
 * for a canceled one, the date the account's data is deleted (a SAPI date, as DateUtil.parseDateTime
 * reads it).
 */
public class SubscriptionInfo {

    private final String plan;
    private final String status;
    private final String nextRenewal;
    private final Long remainingTime;
    private final String deleteDate;
    private SubscriptionPlan subscriptionPlan;

    private SubscriptionInfo(String plan, String status, String nextRenewal, Long remainingTime, String deleteDate) {
        this.plan = plan;
        this.status = status;
        this.nextRenewal = nextRenewal;
        this.remainingTime = remainingTime;
        this.deleteDate = deleteDate;
    }

    static SubscriptionInfo fromJSON(JSONObject json) {
        return new SubscriptionInfo(
                json.optString("plan", null),
                json.optString("status", ""),
                json.has("nextrenewal") ? json.optString("nextrenewal") : null,
                json.has("remainingtime") ? json.optLong("remainingtime") : null,
                json.has("deletedate") ? json.optString("deletedate") : null);
    }

    public String getPlan() {
        return plan;
    }

    public boolean hasStatus(String status) {
        return status.equalsIgnoreCase(this.status);
    }

    public String getNextRenewal() {
        return nextRenewal;
    }

    public Optional<Long> getRemainingTime() {
        return Optional.ofNullable(remainingTime);
    }

    public String getDeleteDate() {
        return deleteDate;
    }

    /**
     * The plan of this subscription among the plans the server offers; null until set.
     */
    public SubscriptionPlan getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(SubscriptionPlan subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }
}
