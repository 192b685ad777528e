/*
 * Declares the call that fetches the current subscription as a single asynchronous result.
 */
package com.gallavio.subscription.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;

public interface ISubscriptionClient {

    Single<BaseApiWrapper<SubscriptionWrapper>> getSubscription();

}
