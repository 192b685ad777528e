/*
 * Turns analytics extras into platform-ready forms by resolving each resource-backed key and value
 * to its string through Resources, and also maps source tags to extra values and normalizes a
 * cloud value. Data flows from convertExtrasToStringMap into convertExtrasToBundle, which resolves
 * each entry through the read overloads, so both outputs hold the same entries. The read overloads
 * differ only by the enum type whose resId they resolve, and every one of them needs a Resources
 * from the caller.
 */
package com.gallavio.analytics.util

import android.content.res.Resources
import android.os.Bundle

import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.constants.AppInfoKey
import com.gallavio.analytics.constants.AppInfoValue
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.constants.ExtraValue
import com.gallavio.analytics.monitor.AnalyticsExtras
import com.gallavio.util.toStringMap

class AnalyticsUtils {
    companion object {
        /**
         * Parses AnalyticsExtras and returns a Bundle containing Strings
         */
        fun convertExtrasToBundle(extras: AnalyticsExtras?, resources: Resources): Bundle {
            // A null extras object yields the shared Bundle.EMPTY instead of a fresh Bundle, so
            // callers get an empty result rather than null.
            return extras?.let {
                Bundle().apply {
                    for ((key, value) in extras.extras) {
                        // Both key and value are resource-backed here, so each is turned into its
                        // localized string before being stored.
                        putString(read(key, resources), read(value, resources))
                    }
                    // Raw extras are added after the resolved ones, and putString replaces
                    // existing keys, so a raw entry whose key resolves to the same string
                    // overwrites the earlier value.
                    for ((key, value) in extras.rawExtras) {
                        putString(read(key, resources), value)
                    }
                }
            } ?: Bundle.EMPTY
        }

        /**
         * Parses AnalyticsExtras and returns a Map<String, String>
         */
        fun convertExtrasToStringMap(extras: AnalyticsExtras?, resources: Resources): Map<String, String> {
            return convertExtrasToBundle(extras, resources).toStringMap()
        }

        fun read(event: Event, resources: Resources): String = resources.getString(event.resId)
        fun read(extra: ExtraKey, resources: Resources): String = resources.getString(extra.resId)
        fun read(value: ExtraValue, resources: Resources): String = resources.getString(value.resId)
        fun read(key: AppInfoKey, resources: Resources): String = resources.getString(key.resId)
        fun read(value: AppInfoValue, resources: Resources): String = resources.getString(value.resId)
        fun read(activity: ActivityName, resources: Resources): String = resources.getString(activity.resId)

        /**
         * Matching is exact and case-sensitive, so "Gallery" or any unlisted tag returns null and
         * callers must handle that.
         */
        fun getSourceNameExtraValue(sourceTag: String) = when (sourceTag) {
            "gallery" -> ExtraValue.NAME_GALLERY
            "files" -> ExtraValue.NAME_FILES
            "music" -> ExtraValue.NAME_MUSIC
            "family" -> ExtraValue.NAME_FAMILY
            else -> null
        }

        fun getItemNameExtraValue(sourceTag: String) = when (sourceTag) {
            "gallery" -> ExtraValue.ITEM_GALLERY
            "files" -> ExtraValue.ITEM_FILES
            "music" -> ExtraValue.ITEM_MUSIC
            "family" -> ExtraValue.ITEM_FAMILY
            else -> null
        }

        fun normalizeCloudValue(cloudValue: String?): String {
            // For example, null and "omh" both become "cloud", while any other string, including
            // an empty one, is returned unchanged.
            return if (cloudValue == null || cloudValue == "omh") "cloud" else cloudValue
        }
    }
}
