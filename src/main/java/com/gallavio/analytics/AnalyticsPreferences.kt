package com.gallavio.analytics

import com.gallavio.preferences.IUserPreferences

/**
 * The analytics status is kept in the user preferences; until it is stored, the default given to
 * Analytics.init applies. A status of 0 turns analytics off.
 */
class AnalyticsPreferences(
    private val userPreferences: IUserPreferences,
    private val statusDefaultValue: Int
) {

    val isEnabled: Boolean
        get() = userPreferences.get(KEY_ANALYTICS_STATUS, statusDefaultValue) != STATUS_DISABLED

    companion object {
        private const val KEY_ANALYTICS_STATUS = "analyticsSaverStatus"
        private const val STATUS_DISABLED = 0
    }
}
