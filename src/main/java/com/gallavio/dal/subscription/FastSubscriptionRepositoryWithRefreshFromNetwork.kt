package com.gallavio.dal.subscription

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.subscription.sapi.SubscriptionWrapper
import com.gallavio.util.RXUtils

import io.reactivex.Maybe

/**
 * Answers at once from the cached subscription when there is one, and refreshes the cache from
 * the network in the background; with nothing cached it answers from the network.
 */
class FastSubscriptionRepositoryWithRefreshFromNetwork(
    private val cacheRepository: IRWUserSubscriptionRepository,
    private val networkRepository: IUserSubscriptionRepository
) : IUserSubscriptionRepository {

    override fun getSubscription(): Maybe<BaseApiWrapper<SubscriptionWrapper>> {
        val fromNetwork = networkRepository.getSubscription()
            .doOnSuccess { cacheRepository.putSubscription(it) }
        return cacheRepository.getSubscription()
            .doOnSuccess { fromNetwork.subscribe({ }, RXUtils.LOG_ERROR) }
            .switchIfEmpty(fromNetwork)
    }
}
