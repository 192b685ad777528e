package com.gallavio.util

import android.app.Notification

/**
 * A provider of android notifications
 * to be used by whoever needs a local android notification
 * @property notification an android notification
 */
interface NotificationProvider {
    val notification: Notification
}
