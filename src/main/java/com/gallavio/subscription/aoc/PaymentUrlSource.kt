package com.gallavio.subscription.aoc

import com.gallavio.subscription.model.Plan
import io.reactivex.Single

/**
 * Interface for the retrieval of the payment page of an AOC plan update, and of the query parameter
 * that holds the transaction id in the address that page returns to.
 */
interface PaymentUrlSource {

  fun getPaymentUrl(plan: Plan): Single<String>

  fun getTransactionIdParameter(): String
}
