/*
 * Persists the subscription response in Store under one fixed key and reads it back;
 * RemoteSubscriptionRepository writes after each successful fetch, and getFromCache returns what
 * was last written there.
 */
package com.gallavio.dal.subscription;

import com.gallavio.preferences.Store;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.subscription.sapi.SubscriptionWrapper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Maybe;

import java.lang.reflect.Type;

/**
 * Manage subscription local caching
 * To retrieve data RemoteSubscriptionRepository write on store data retrieved with {@link com.gallavio.subscription.sapi.ISubscriptionClient}
 */
public class SubscriptionCacheManager {

    static final String SUBSCRIPTION_REPOSITORY_CACHE_KEY = "subscription_repository";

    private final Store store;

    public SubscriptionCacheManager(Store store) {
        this.store = store;
    }

    public void writeToCache(BaseApiWrapper<SubscriptionWrapper> subscriptionWrapper) {
        store.put(SUBSCRIPTION_REPOSITORY_CACHE_KEY, subscriptionWrapper);
    }

    public Maybe<BaseApiWrapper<SubscriptionWrapper>> getFromCache() {
        // The TypeToken keeps the full generic type BaseApiWrapper<SubscriptionWrapper>, which a
        // plain class literal would lose to erasure, so Store can rebuild the nested wrapper.
        Type type = new TypeToken<BaseApiWrapper<SubscriptionWrapper>>() {
        }.getType();

        return store.get(SUBSCRIPTION_REPOSITORY_CACHE_KEY, type);
    }
}
