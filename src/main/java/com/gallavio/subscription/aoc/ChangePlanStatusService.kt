package com.gallavio.subscription.aoc

import com.gallavio.subscription.model.Plan
import io.reactivex.Single

/**
 * A service to retrieve the transaction status of a given changed plan transaction. Using the provided transaction id.
 */
class ChangePlanStatusService constructor(
  private val client: com.gallavio.subscription.sapi.SubscriptionClient
) : ChangePlanStatusCheck {

  override fun checkStatus(plan: Plan, transactionId: String): Single<ChangePlanStatus> {
    return client.confirmChangePlan(transactionId)
      .map { apiResponse ->
        when {
          // Data takes precedence, so a response carrying both data and error counts as success.
          // Neither yields a failure with no code.
          apiResponse.data != null -> ChangePlanStatus.Success(plan.displayname)
          apiResponse.error != null -> ChangePlanStatus.Failure(apiResponse.error.code)
          else -> ChangePlanStatus.Failure(null)
        }
      }
  }
}
