/*
 * Fetches the user subscription from the remote client as a Maybe, runs the request on the io
 * scheduler, and hands each successful result to SubscriptionCacheManager so the cached copy
 * matches the latest fetch.
 */
package com.gallavio.dal.subscription;

import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.subscription.sapi.ISubscriptionClient;
import com.gallavio.subscription.sapi.SubscriptionWrapper;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/**
 * Retrieves subscription data from remote server
 */
public class RemoteSubscriptionRepository implements IUserSubscriptionRepository {

    private final ISubscriptionClient client;
    private final SubscriptionCacheManager cacheManager;

    public RemoteSubscriptionRepository(ISubscriptionClient client, SubscriptionCacheManager cacheManager) {
        this.client = client;
        this.cacheManager = cacheManager;
    }

    @Override
    public Maybe<BaseApiWrapper<SubscriptionWrapper>> getSubscription() {
        // Caching happens in doOnSuccess, so a failed or empty request leaves the cache unchanged.
        return client.getSubscription()
                .toMaybe()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(cacheManager::writeToCache);
    }
}
