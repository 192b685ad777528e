package com.gallavio.subscription.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;
import retrofit2.http.GET;

/**
 * The account's current subscription. Without one the answer is the SAPI error SUB-1002.
 */
public interface SubscriptionSapi {

    @GET("sapi/subscription?action=get")
    Single<BaseApiWrapper<SubscriptionWrapper>> getSubscription();
}
