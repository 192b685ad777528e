package subscription.update

import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.extras.EventExtras
import com.gallavio.subscription.model.Plan

/**
 * Provides the [EventExtras] used for analytics events about changing subscription plans.
 */
object SubscriptionAnalytics {

    /**
     * Returns the [EventExtras] to use for a subscription update event for the given [plan].
     */
    fun extrasFor(plan: Plan): EventExtras {
        return EventExtras().also {
            it.put(ExtraKey.PLAN_NAME, plan.name)
            it.put(ExtraKey.PLAN_PAYMENT_TYPE, plan.paymentType)
            it.put(ExtraKey.PLAN_CURRENCY, plan.currency)
            // A null price stays null instead of becoming the text "null", because the safe call
            // skips toString.
            it.put(ExtraKey.PLAN_PRICE, plan.price?.toString())
        }
    }
}
