package com.gallavio.subscription.aoc

import com.gallavio.subscription.model.Plan
import io.reactivex.Single

/**
 * Interface for the checking of the transaction status during an AOC plan update.
 */
interface ChangePlanStatusCheck {

  /**
   * Retrieves the status of a given changed plan transaction. Using the provided transaction id.
   */
  fun checkStatus(plan: Plan, transactionId: String): Single<ChangePlanStatus>
}
