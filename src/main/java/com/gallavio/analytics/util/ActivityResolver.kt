package com.gallavio.analytics.util

import android.app.Activity
import com.gallavio.analytics.constants.ActivityName

/**
 * Names an activity for analytics: null for an ignored activity, the ActivityName text for a
 * translated one, otherwise the activity's class name.
 */
class ActivityResolver {

    private val ignored: MutableSet<Class<out Activity>> = HashSet()
    private val translated: MutableMap<Class<out Activity>, ActivityName> = HashMap()

    fun ignore(activityClass: Class<out Activity>) {
        ignored.add(activityClass)
    }

    fun translate(activityClass: Class<out Activity>, activityName: ActivityName) {
        translated[activityClass] = activityName
    }

    fun resolve(activity: Activity): String? {
        val activityClass = activity.javaClass
        if (ignored.contains(activityClass)) {
            return null
        }
        val activityName = translated[activityClass]
        return if (activityName != null) {
            AnalyticsUtils.read(activityName, activity.resources)
        } else {
            activityClass.simpleName
        }
    }
}
