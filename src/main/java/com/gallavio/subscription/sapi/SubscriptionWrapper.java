package com.gallavio.subscription.sapi;

import com.google.gson.annotations.SerializedName;

/**
 * The data of the subscription answer: the plan the account is on and the subscription's status.
 */
public class SubscriptionWrapper {

    @SerializedName("plan")
    private String plan;

    @SerializedName("status")
    private String status;

    public String getPlan() {
        return plan;
    }

    public String getStatus() {
        return status;
    }
}
