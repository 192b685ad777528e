/*
 * Exposes the shared Analytics instance as one static field.
 */
package com.gallavio.analytics

object AnalyticsHolder {

    @JvmField
    val analytics: Analytics = Analytics.instance
}
