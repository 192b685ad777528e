/*
 * Requests a payment URL from the subscription client by plan name. An API error is turned into a
 * SAPIException, so callers see it on the Single's error path.
 */
package com.gallavio.subscription.aoc

import com.gallavio.sapi.SAPIException
import com.gallavio.subscription.model.Plan
import io.reactivex.Single

/**
 * Implementation of [PaymentUrlSource] that gathers the payment url from the subscription API.
 */
class PaymentUrlProvider constructor(
  private val client: com.gallavio.subscription.sapi.SubscriptionClient
) : PaymentUrlSource {

  override fun getPaymentUrl(plan: Plan): Single<String> {
    val payment = client.requestPaymentUrl(plan.name)
    return payment.map { response ->
      when (response.error) {
        null -> response.data.userPaymentUrl
        else -> throw SAPIException(response.error.code, response.error.message)
      }
    }
  }

  /**
   * Name of the query parameter that carries the transaction id in the payment result URL.
   */
  override fun getTransactionIdParameter(): String = "aocTransID"
}
