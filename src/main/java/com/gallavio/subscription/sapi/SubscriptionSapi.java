package com.gallavio.subscription.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account's current subscription. Without one the answer is the SAPI error SUB-1002.
 * A plan paid on a web payment page: the page's address for the plan, then the confirmation of
 * the page's transaction (an error while it is not paid).
 */
public interface SubscriptionSapi {

    @GET("sapi/subscription?action=get")
    Single<BaseApiWrapper<SubscriptionWrapper>> getSubscription();

    @POST("sapi/subscription/payment?action=get-url")
    Single<BaseApiWrapper<PaymentUrlWrapper>> requestPaymentUrl(@Query("planname") String planName);

    @POST("sapi/subscription/payment?action=confirm")
    Single<BaseApiWrapper<SubscriptionWrapper>> confirmChangePlan(@Query("transactionid") String transactionId);
}
