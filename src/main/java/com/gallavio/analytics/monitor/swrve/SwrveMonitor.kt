/*
 * Reports screen views, events and user properties to the Swrve SDK. Each path turns its inputs
 * into plain strings, using AnalyticsUtils with the app Resources, and then goes to one of two
 * private senders. Those senders log at debug level and call SwrveSDK.event or
 * SwrveSDK.userUpdate. Screen resumes are sent as events named after the activity. init must run
 * first because both lateinit fields are read by the later calls.
 */
package com.gallavio.analytics.monitor.swrve

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.AppInfoKey
import com.gallavio.analytics.constants.AppInfoValue
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsExtras
import com.gallavio.analytics.monitor.Monitor
import com.gallavio.analytics.util.ActivityResolver
import com.gallavio.analytics.util.AnalyticsUtils
import com.gallavio.util.Log
import com.swrve.sdk.SwrveSDK

class SwrveMonitor : Monitor {

    /**
     * resources() reads this field, so any call before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    private lateinit var activityResolver: ActivityResolver

    override fun init(
        appContext: Context,
        activityResolver: ActivityResolver
    ) {
        this.appContext = appContext
        this.activityResolver = activityResolver
    }

    override fun onActivityResumed(
        activity: Activity,
        extras: AnalyticsExtras?
    ) {
        // When the resolver returns null for an activity, nothing is sent for it.
        val activityName: String? = activityResolver.resolve(activity)
        if (activityName != null) {
            onActivityResumed(activity, activityName, extras)
        }
    }

    override fun onActivityResumed(
        activity: Activity,
        activityName: String,
        extras: AnalyticsExtras?
    ) {
        // The string is used as the event name exactly as given; it gets none of the separator
        // rewriting that sendEvent applies.
        val eventName: String = activityName
        val eventExtras: Map<String, String?>? = AnalyticsUtils.convertExtrasToStringMap(extras, resources())
        sendEventToSwrve(eventName, eventExtras)
    }

    override fun onActivityResumed(
        activity: Activity,
        activityName: ActivityName,
        extras: AnalyticsExtras?
    ) {
        val eventExtras: Map<String, String?>? = AnalyticsUtils.convertExtrasToStringMap(extras, resources())
        val eventName: String = AnalyticsUtils.read(activityName, resources())
        sendEventToSwrve(eventName, eventExtras)
    }

    override fun sendEvent(
        event: Event
    ) {
        sendEvent(event, null)
    }

    override fun sendEvent(
        event: Event,
        extras: AnalyticsExtras?
    ) {
        // The separators are replaced in this order so that a spaced dash becomes a single
        // underscore. For example, "Sign In - Email" becomes "Sign In_Email" and then
        // "Sign_In_Email". If single spaces were replaced first, the result would be
        // "Sign_In___Email".
        val eventName: String = AnalyticsUtils.read(event, resources())
            .replace(" - ", "_")
            .replace(" ", "_")
            .replace("-", "_")
        val eventExtras: Map<String, String?>? = AnalyticsUtils.convertExtrasToStringMap(extras, resources())
        sendEventToSwrve(eventName, eventExtras)
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: AppInfoValue
    ) {
        // This resolves the AppInfoValue to its string and then reuses the String overload, so
        // both overloads end at the same sender.
        sendAppInfo(key, AnalyticsUtils.read(value, resources()))
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: String
    ) {
        val appInfoKey: String = AnalyticsUtils.read(key, resources())
        val appInfoValue: String = value
        sendAppInfoToSwrve(appInfoKey, appInfoValue)
    }

    private fun sendEventToSwrve(
        name: String,
        extras: Map<String, String?>?
    ) {
        Log.debug(SwrveMonitor::class.simpleName) { "Event: name=$name extras=$extras" }
        SwrveSDK.event(name, extras)
    }

    private fun sendAppInfoToSwrve(
        key: String,
        value: String
    ) {
        Log.debug(SwrveMonitor::class.simpleName) { "User property: key=$key value=$value" }
        // Each call wraps its single key and value in a one-entry map for the SDK.
        SwrveSDK.userUpdate(
            mapOf(
                key to value
            )
        )
    }

    /**
     * The Resources are fetched from the stored context on every call instead of being cached in a
     * field.
     */
    private fun resources(): Resources {
        return appContext.resources
    }
}
