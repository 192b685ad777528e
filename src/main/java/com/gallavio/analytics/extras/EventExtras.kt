package com.gallavio.analytics.extras

import com.gallavio.analytics.monitor.AnalyticsExtras

/**
 * Parameters of an event tracked through Analytics.instance.trackEvent.
 */
class EventExtras : AnalyticsExtras()
