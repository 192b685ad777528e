package com.gallavio.analytics.values

import com.gallavio.analytics.util.AnalyticsUtils

object AnalyticsValues {

    object Cloud {

        /**
         * The value of ExtraKey.CLOUD for an external service, in the same form as item origins.
         */
        @JvmStatic
        fun fromServiceName(serviceName: String): String = AnalyticsUtils.normalizeCloudValue(serviceName)
    }
}
