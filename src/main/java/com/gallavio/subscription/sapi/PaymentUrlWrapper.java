package com.gallavio.subscription.sapi;

import com.google.gson.annotations.SerializedName;

/**
 * The data of the payment url answer: the web page where the user pays for a plan.
 */
public class PaymentUrlWrapper {

    @SerializedName("userpaymenturl")
    private String userPaymentUrl;

    public String getUserPaymentUrl() {
        return userPaymentUrl;
    }
}
