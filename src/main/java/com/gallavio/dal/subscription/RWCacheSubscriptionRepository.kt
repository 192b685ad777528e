/*
 * Subscription repository backed entirely by a cache manager, which reads and writes the cached
 * wrapped subscription.
 */
package com.gallavio.dal.subscription

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.subscription.sapi.SubscriptionWrapper

import io.reactivex.Maybe

class RWCacheSubscriptionRepository(private val cacheManager: SubscriptionCacheManager) :
    IRWUserSubscriptionRepository {
    override fun getSubscription(): Maybe<BaseApiWrapper<SubscriptionWrapper>> {
        return cacheManager.getFromCache()
    }

    /**
     * Overwrites the cached subscription with the new wrapper.
     */
    override fun putSubscription(newSubscription: BaseApiWrapper<SubscriptionWrapper>) {
        cacheManager.writeToCache(newSubscription)
    }
}
