/*
 * Puts a Service into the foreground and later takes it out and stops it, remembering what has
 * been started so repeated calls do nothing. Calls without a startId share one boolean flag, while
 * calls with a startId are tracked per id in a set, so the two modes are independent.
 * startForeground and stopService hold the same lock, so each check of the started state and its
 * update happen together across threads. The notification is read from the provider at the moment
 * the service starts.
 */
package com.gallavio.util

import android.app.Service
import android.os.Build

class ServiceHelper private constructor(
        private val service: Service,
        private val notificationId: Int,
        private val notificationProvider: NotificationProvider
) {

    /**
     * Started flag used only for calls made without a startId.
     */
    private var isServiceStarted = false
    private val started = mutableSetOf<Int>()
    private val lock = Any()

    companion object {
        private const val TAG_LOG = "ServiceHelper"

        fun createServiceHelper(
                service: Service,
                notificationId: Int,
                notificationProvider: NotificationProvider
        ) = ServiceHelper(
                service,
                notificationId,
                notificationProvider
        )
    }

    /**
     * Skipped when this startId (or the null case) is already marked started, so the service's
     * startForeground is not called twice for it.
     */
    fun startForeground(startId: Int? = null) = synchronized(lock) {
        if (!isStarted(startId)) {
            service.startForeground(notificationId, notificationProvider.notification)
            setIsStarted(startId, true)
            Log.debug(TAG_LOG) { "Foreground service started" }
        }

    }

    private fun isStarted(startId: Int?) = (if (startId != null) {
        startId in started
    }
    else {
        isServiceStarted
    }).also { Log.debug(TAG_LOG) { "isStarted for $startId= $it" } }

    private fun setIsStarted(startId: Int?, startedStatus: Boolean) {
            if (startId == null) {
                isServiceStarted = startedStatus
            }
            else {
                if (startedStatus) {
                    started.add(startId)
                }
                else {
                    started.remove(startId)
                }
            }
    }

    /**
     * completed true removes the notification; false detaches it on API 24+ or keeps it on older
     * versions. Does nothing unless this startId is marked started.
     */
    fun stopService(completed: Boolean, startId: Int? = null) {
        synchronized(lock) {
            if (isStarted(startId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    service.stopForeground(if (completed) {
                        Service.STOP_FOREGROUND_REMOVE
                    }
                    else {
                        Service.STOP_FOREGROUND_DETACH
                    })
                }
                else {
                    @Suppress("DEPRECATION")
                    service.stopForeground(completed)
                }
                if (startId == null) {
                    service.stopSelf().also { Log.debug(TAG_LOG) { "Stopping self without startId" } }
                }
                else {
                    // The service's stopSelf(startId) stops it only if startId is the most recent
                    // start request.
                    service.stopSelf(startId).also { Log.debug(TAG_LOG) { "Stopping self with startId $startId" } }
                }
                // Clearing the mark lets a later startForeground with the same id run again.
                setIsStarted(startId, false)
                Log.debug(TAG_LOG) { "Foreground service $startId stopped" }
            }
        }

    }
}
