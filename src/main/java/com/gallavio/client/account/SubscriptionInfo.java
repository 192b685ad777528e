package com.gallavio.client.account;

import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONObject;

/**
 * The account's subscription as the server answers it: the plan, its status ("active",
 * "canceled", "migrated"...), the next renewal date, the time left of a migrated plan (ms) and,
 * for a canceled one, the date the account's data is deleted (ms).
 */
public class SubscriptionInfo {

    private final String plan;
    private final String status;
    private final String nextRenewal;
    private final Long remainingTime;
    private final long deleteDate;

    private SubscriptionInfo(String plan, String status, String nextRenewal, Long remainingTime, long deleteDate) {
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
                json.optLong("deletedate", 0));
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

    public long getDeleteDate() {
        return deleteDate;
    }
}
