/*
 * Subscription repository that can also replace the stored subscription.
 */
package com.gallavio.dal.subscription

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.subscription.sapi.SubscriptionWrapper

interface IRWUserSubscriptionRepository : IUserSubscriptionRepository {
    fun putSubscription(newSubscription: BaseApiWrapper<SubscriptionWrapper>)
}
