/*
 * Maps each AnalyticsProvider to a new Monitor that still needs init; because the when is an
 * expression with no else branch, adding a provider will not compile until it is handled here.
 */
package com.gallavio.analytics.monitor

import com.gallavio.analytics.AnalyticsProvider
import com.gallavio.analytics.monitor.firebase.FirebaseMonitor
import com.gallavio.analytics.monitor.swrve.SwrveMonitor

class MonitorFactory {

    fun create(
        provider: AnalyticsProvider
    ): Monitor = when (provider) {
        AnalyticsProvider.Firebase -> FirebaseMonitor()
        AnalyticsProvider.Swrve -> SwrveMonitor()
    }
}
