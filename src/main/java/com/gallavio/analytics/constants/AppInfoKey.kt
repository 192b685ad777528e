/*
 * Keys of app info. FirebaseMonitor reads a key's string resource and reports the text as the name
 * of a user property.
 */
package com.gallavio.analytics.constants

import com.gallavio.androidsync.R

enum class AppInfoKey(val resId: Int) {
    BACKGROUND_REFRESH(R.string.monitor_appinfo_background_refresh),
    COUNTRID(R.string.monitor_appinfo_countryid),
    SUBSCRIBERID(R.string.monitor_appinfo_subscriberid),
    USER_DEVICE(R.string.monitor_appinfo_background_refresh_device);
}
