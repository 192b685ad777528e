/*
 * Defines the contract that analytics backends implement: screen views reported on resume, named
 * events with optional extras, and app info sent as a key with a value. Overloads let callers pass
 * an activity to resolve, a raw string name or an ActivityName constant.
 */
package com.gallavio.analytics.monitor

import android.app.Activity
import android.content.Context
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.AppInfoKey
import com.gallavio.analytics.constants.AppInfoValue
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.util.ActivityResolver

interface Monitor {

    /**
     * SwrveMonitor stores both arguments and reads them in every later call, so init has to run
     * before any other method there.
     */
    fun init(
        appContext: Context,
        activityResolver: ActivityResolver
    )

    fun onActivityResumed(
        activity: Activity,
        extras: AnalyticsExtras?
    )

    fun onActivityResumed(
        activity: Activity,
        activityName: String,
        extras: AnalyticsExtras?
    )

    fun onActivityResumed(
        activity: Activity,
        activityName: ActivityName,
        extras: AnalyticsExtras?
    )

    fun sendEvent(
        event: Event
    )

    fun sendEvent(
        event: Event,
        extras: AnalyticsExtras?
    )

    fun sendAppInfo(
        key: AppInfoKey,
        value: AppInfoValue
    )

    fun sendAppInfo(
        key: AppInfoKey,
        value: String
    )
}
