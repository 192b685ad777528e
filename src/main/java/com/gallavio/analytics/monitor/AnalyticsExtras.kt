package com.gallavio.analytics.monitor

import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.constants.ExtraValue

/**
 * Parameters of one event. Values from ExtraValue are translated by the monitors; plain strings
 * go out as they are. A null value is not added.
 */
open class AnalyticsExtras {

    val extras: MutableMap<ExtraKey, ExtraValue> = LinkedHashMap()

    val rawExtras: MutableMap<ExtraKey, String> = LinkedHashMap()

    fun put(key: ExtraKey, value: ExtraValue?) {
        if (value != null) {
            extras[key] = value
        }
    }

    fun put(key: ExtraKey, value: String?) {
        if (value != null) {
            rawExtras[key] = value
        }
    }
}
