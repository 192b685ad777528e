/*
 * Names each provider for which Analytics.init builds one monitor.
 */
package com.gallavio.analytics

enum class AnalyticsProvider {
    Firebase,
    Swrve
}
