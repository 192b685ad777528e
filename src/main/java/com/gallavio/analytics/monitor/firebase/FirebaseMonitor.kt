/*
 * Turns typed analytics calls into name strings and parameter Bundles. Each resume, event and app
 * info overload resolves its enum through the stored context's resources and ends in one of three
 * private reporters. init must run before any report, because every path reads the lateinit
 * context or resolver.
 */
package com.gallavio.analytics.monitor.firebase

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.AppInfoKey
import com.gallavio.analytics.constants.AppInfoValue
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsExtras
import com.gallavio.analytics.monitor.Monitor
import com.gallavio.analytics.util.ActivityResolver
import com.gallavio.analytics.util.AnalyticsUtils

/**
 * Reports screens, events and user properties in Firebase Analytics' form (event name with a
 * Bundle of parameters). The Firebase Analytics SDK is not part of the build, so each report is
 * written to the Android log under the tag FirebaseMonitor.
 */
class FirebaseMonitor : Monitor {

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
        // An activity the resolver cannot name (null) is skipped.
        val activityName: String? = activityResolver.resolve(activity)
        if (activityName != null) {
            onActivityResumed(activity, activityName, extras)
        }
    }

    /**
     * All three resume overloads converge here, turning extras into the screen's Bundle
     * parameters.
     */
    override fun onActivityResumed(
        activity: Activity,
        activityName: String,
        extras: AnalyticsExtras?
    ) {
        setCurrentScreen(activityName, AnalyticsUtils.convertExtrasToBundle(extras, resources()))
    }

    /**
     * The enum's resource text goes straight to the String overload and skips the activity
     * resolver, so ignored or translated classes have no effect on this path.
     */
    override fun onActivityResumed(
        activity: Activity,
        activityName: ActivityName,
        extras: AnalyticsExtras?
    ) {
        onActivityResumed(activity, AnalyticsUtils.read(activityName, resources()), extras)
    }

    /**
     * Shorthand for sending an event with no extras.
     */
    override fun sendEvent(
        event: Event
    ) {
        sendEvent(event, null)
    }

    override fun sendEvent(
        event: Event,
        extras: AnalyticsExtras?
    ) {
        // The event's resource text becomes the event name, and the extras become its Bundle.
        logEvent(AnalyticsUtils.read(event, resources()), AnalyticsUtils.convertExtrasToBundle(extras, resources()))
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: AppInfoValue
    ) {
        // The value enum is read to text first, so both overloads set the property through the
        // String path.
        sendAppInfo(key, AnalyticsUtils.read(value, resources()))
    }

    override fun sendAppInfo(
        key: AppInfoKey,
        value: String
    ) {
        // The key's resource text names the user property; the value goes out unchanged.
        setUserProperty(AnalyticsUtils.read(key, resources()), value)
    }

    private fun setCurrentScreen(
        name: String,
        params: Bundle
    ) {
        Log.d(TAG, "Screen: name=$name params=$params")
    }

    private fun logEvent(
        name: String,
        params: Bundle
    ) {
        Log.d(TAG, "Event: name=$name params=$params")
    }

    private fun setUserProperty(
        key: String,
        value: String
    ) {
        Log.d(TAG, "User property: key=$key value=$value")
    }

    /**
     * Read on every call, so each report uses the stored context's current resources.
     */
    private fun resources(): Resources {
        return appContext.resources
    }

    companion object {
        private const val TAG = "FirebaseMonitor"
    }
}
