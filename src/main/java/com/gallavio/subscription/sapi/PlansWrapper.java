/*
 * Gson fills plans from the answer's "plans" key; getPlans returns that same list without copying.
 */
package com.gallavio.subscription.sapi;

import com.gallavio.subscription.model.Plan;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the plans answer.
 */
public class PlansWrapper {

    @SerializedName("plans")
    private List<Plan> plans;

    public List<Plan> getPlans() {
        return plans;
    }
}
