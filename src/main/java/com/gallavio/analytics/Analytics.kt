package com.gallavio.analytics

import android.content.Context
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.extras.EventExtras
import com.gallavio.analytics.monitor.Monitor
import com.gallavio.analytics.monitor.MonitorFactory
import com.gallavio.analytics.monitor.MonitorWrapper
import com.gallavio.analytics.util.ActivityResolver
import com.gallavio.preferences.IUserPreferences

/**
 * Entry point of the app's analytics. init builds one monitor per provider and wraps them in a
 * MonitorWrapper, so monitor (and instance, which sends through it) reaches every provider.
 */
class Analytics private constructor() {

    @JvmOverloads
    fun trackEvent(
        event: Event,
        extras: EventExtras? = null
    ) {
        monitor.sendEvent(event, extras)
    }

    companion object {

        @JvmField
        val instance = Analytics()

        @JvmField
        val activityResolver = ActivityResolver()

        lateinit var monitor: Monitor

        fun init(
            context: Context,
            analyticsProviders: List<AnalyticsProvider>,
            userPreferences: IUserPreferences,
            saverStatuDefaultValue: Int
        ) {
            val monitorFactory = MonitorFactory()
            monitor = MonitorWrapper(
                analyticsProviders.map { monitorFactory.create(it) },
                AnalyticsPreferences(userPreferences, saverStatuDefaultValue)
            )
            monitor.init(context.applicationContext, activityResolver)
        }
    }
}
