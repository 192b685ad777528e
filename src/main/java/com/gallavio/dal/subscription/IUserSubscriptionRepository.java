package com.gallavio.dal.subscription;

import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.subscription.sapi.SubscriptionWrapper;

import io.reactivex.Maybe;

/**
 * The Repository exposes methods to access the user subscription
 */
public interface IUserSubscriptionRepository {
    /**
     * Emits the subscription at most once, or completes empty.
     */
    Maybe<BaseApiWrapper<SubscriptionWrapper>> getSubscription();
}
