/*
 * Builds the analytics extras attached to every subscription update event from a plan's name,
 * payment type, currency and price.
 */
package com.gallavio.subscription.aoc

import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.extras.EventExtras
import com.gallavio.subscription.model.Plan

/**
 * A mapper to create analytics entities from subscription plans.
 */
object PlanAnalyticsMapper {

  fun toAnalytics(plan: Plan): EventExtras {
    return buildAnalytics(plan)
  }

  private fun buildAnalytics(plan: Plan): EventExtras {
    val eventParam = EventExtras()
    eventParam.put(ExtraKey.PLAN_NAME, plan.name)
    eventParam.put(ExtraKey.PLAN_PAYMENT_TYPE, plan.paymentType)
    eventParam.put(ExtraKey.PLAN_CURRENCY, plan.currency)
    // When the price is missing, null is put instead of the string "null".
    eventParam.put(ExtraKey.PLAN_PRICE, plan.price?.toString())
    return eventParam
  }
}
