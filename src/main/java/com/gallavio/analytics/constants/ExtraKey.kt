/*
 * Parameter names for event extras. AnalyticsExtras keys both its ExtraValue map and its raw
 * string map by these, and each one names its text through a string resource.
 */
package com.gallavio.analytics.constants

import com.gallavio.androidsync.R

enum class ExtraKey(val resId: Int) {
    ACTION(R.string.monitor_tag_action),
    CLOUD(R.string.monitor_tag_cloud),
    ITEM(R.string.monitor_tag_item),
    MODE(R.string.monitor_tag_mode),
    NETWORK(R.string.monitor_tag_network),
    ORIGIN(R.string.monitor_tag_origin),
    PHASE(R.string.monitor_tag_phase),
    PLAN_CURRENCY(R.string.monitor_tag_plan_currency),
    PLAN_NAME(R.string.monitor_tag_plan_name),
    PLAN_PAYMENT_TYPE(R.string.monitor_tag_plan_payment_type),
    PLAN_PRICE(R.string.monitor_tag_plan_price);
}
