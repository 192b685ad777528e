package com.gallavio.subscription.aoc

/**
 * Sealed class representing the status of a change plan request.
 */
sealed class ChangePlanStatus {
  /**
   * The plan update was successful.
   */
  class Success(planName: String) : ChangePlanStatus()

  /**
   * The plan update was not successful and/or the server returned an error code.
   * The errorCode can be null if the reason could not be determined.
   */
  class Failure(val code: String? = null) : ChangePlanStatus()
}
