/*
 * Fans each Monitor call out to a list of backends so callers deal with one object. init reaches
 * every backend regardless of the preference, while the reporting calls reach the backends only
 * when AnalyticsPreferences.isEnabled is true at the moment of the call; otherwise they are
 * dropped without error. The nested Monitors holder owns the list and the preference and makes
 * that choice.
 */
package com.gallavio.analytics.monitor

import android.app.Activity
import android.content.Context
import com.gallavio.analytics.AnalyticsPreferences
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.AppInfoKey
import com.gallavio.analytics.constants.AppInfoValue
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.util.ActivityResolver

class MonitorWrapper(
    monitors: List<Monitor>,
    preferences: AnalyticsPreferences
) : Monitor {

    /**
     * This holder has the same name as the constructor parameter, so inside the methods monitors
     * refers to the holder, not the raw list.
     */
    private val monitors = Monitors(monitors, preferences)

    override fun init(
        appContext: Context,
        activityResolver: ActivityResolver
    ) {
        // This uses all rather than enabled, so every backend is initialized even while tracking
        // is off. If init were skipped here, turning tracking on later would have SwrveMonitor
        // read lateinit fields that were never set.
        for (monitor in monitors.all) {
            monitor.init(appContext, activityResolver)
        }
    }

    override fun onActivityResumed(
        activity: Activity,
        extras: AnalyticsExtras?
    ) {
        for (monitor in monitors.enabled) {
            monitor.onActivityResumed(activity, extras)
        }
    }

    override fun onActivityResumed(
        activity: Activity,
        activityName: String,
        extras: AnalyticsExtras?
    ) {
        for (monitor in monitors.enabled) {
            monitor.onActivityResumed(activity, activityName, extras)
        }
    }

    override fun onActivityResumed(
        activity: Activity,
        activityName: ActivityName,
        extras: AnalyticsExtras?
    ) {
        for (monitor in monitors.enabled) {
            monitor.onActivityResumed(activity, activityName, extras)
        }
    }

    override fun sendEvent(
        event: Event
    ) {
        for (monitor in monitors.enabled) {
            monitor.sendEvent(event)
        }
    }

    override fun sendEvent(
        event: Event,
        extras: AnalyticsExtras?
    ) {
        for (monitor in monitors.enabled) {
            monitor.sendEvent(event, extras)
        }
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: AppInfoValue
    ) {
        for (monitor in monitors.enabled) {
            monitor.sendAppInfo(key, value)
        }
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: String
    ) {
        for (monitor in monitors.enabled) {
            monitor.sendAppInfo(key, value)
        }
    }

    inner class Monitors(
        private val monitors: List<Monitor>,
        private val preferences: AnalyticsPreferences
    ) {

        val all: List<Monitor>
            get() = monitors

        val enabled: List<Monitor>
            get() {
                // The preference is read on each access, so a change takes effect on the next call
                // without rebuilding the wrapper. When tracking is off, an empty list turns every
                // reporting loop into a no-op.
                return if (preferences.isEnabled) {
                    monitors
                } else {
                    ArrayList()
                }
            }
    }
}
