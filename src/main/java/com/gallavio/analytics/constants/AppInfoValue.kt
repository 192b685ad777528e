/*
 * Resource-backed values for app info, declaring no constants at all.
 */
package com.gallavio.analytics.constants

import com.gallavio.androidsync.R

enum class AppInfoValue(val resId: Int) {
    ;
}
