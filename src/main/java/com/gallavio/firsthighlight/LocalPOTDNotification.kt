package com.gallavio.firsthighlight

import android.graphics.Bitmap

import com.gallavio.client.controller.NotificationController

/**
 * Manage the notifications shown when there is a new local picture of the day.
 */
class LocalPOTDNotification(
    private val notificationController: NotificationController
) {
    /**
     * Show the notifications using the [bitmap] as content.
     */
    fun show(bitmap: Bitmap) {
        // The bitmap is only handed over as the preview; the controller builds and posts the
        // notification.
        notificationController.showPicOfTheDayNotificationWithPreview(bitmap)
    }
}
