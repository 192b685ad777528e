/*
 * Runs contacts syncs inside a foreground Android service, one at a time on a dedicated thread.
 * Each start request from start() reaches onStartCommand, which renews the foreground state and
 * pushes the intent and startId into a subject. The pipeline built in onCreate moves each item
 * onto the single-thread executor, runs sync, then asks the service helper to stop for that
 * startId. Any error ends the pipeline and stops the service, and onDestroy disposes the
 * subscription and shuts down the executor.
 */
package com.gallavio.contacts.work

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.gallavio.contacts.ContactsSync
import com.gallavio.functional.Optional
import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import com.gallavio.util.NotificationProvider
import com.gallavio.util.RxLog
import com.gallavio.util.ServiceHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

/**
 * The contacts sync service.
 * Is made up of:
 * - a subscription triggered by an external event (i.e. starting the service)
 * - a singleThread scheduler where the actual sync will be done
 * It will stop itself once the sync has completed or when an error occurs.
 *
 */
class ContactsSyncService : Service() {

    /**
     * Trigger signaling an external event that requires the start of a sync.
     */
    private val triggers = PublishSubject.create<ServiceStartInfo>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * A single thread means syncs queued by repeated starts run one after another, never at the
     * same time.
     */
    private val singleThread = Executors.newFixedThreadPool(1)
    /**
     * Stays empty until onCreate and is cleared in onDestroy, and every use goes through
     * ifPresent, so calls outside that window do nothing.
     */
    private var serviceHelper:Optional<ServiceHelper> = Optional.empty()
    private val binder = ContactsSyncBinder()

    companion object {
        private val TAG_LOG = ContactsSyncService::class.java.simpleName
        private const val foregroundNotificationId = 34763487

        @JvmStatic
        fun start(context: Context, resetDirection: Optional<Int>) {
            val intent = Intent(context, ContactsSyncService::class.java).apply {
                if (resetDirection.isPresent) {
                    // The extra is only added when a value is present, so resetDirection can tell
                    // "not requested" apart from a value of 0.
                    putExtra("RESET_DIRECTION_EXTRA", resetDirection.get()!!)
                }
            }
            // On API 26 and later a service started this way must call startForeground soon after,
            // which onCreate and onStartCommand do through the helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.debug(TAG_LOG, Supplier { "Service created" })

        serviceHelper = Optional.of(
            ServiceHelper.createServiceHelper(
                this,
                foregroundNotificationId,
                object : NotificationProvider {
                    override val notification: Notification
                        get() = buildForegroundNotification()
                }
            )
        )

        serviceHelper.ifPresent(Optional.Action { it.startForeground() })

        compositeDisposable.add(
            triggers
                .compose(RxLog.log("$TAG_LOG triggers "))
                .observeOn(Schedulers.from(singleThread))
                .map {
                    // Runs on the executor thread, and if it throws, the error goes to handleError
                    // and the subscription ends, so later triggers are not processed.
                    sync(it)
                    Pair(Unit, it)
                }
                .compose(RxLog.log("$TAG_LOG returned after sync "))
                .subscribe(
                    {
                        // Passes the startId of the item whose sync just finished.
                        serviceHelper.ifPresent(Optional.Action { serviceHelper->
                            serviceHelper.stopService(true, it.second.startId)
                        })
                    },
                    { error -> handleError(error) }
                )
        )
    }

    data class ServiceStartInfo(val intent: Intent, val startId: Int)

    private fun sync(info: ServiceStartInfo) {
        try {
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Running)
            val syncEngine = ContactsSyncEngine(applicationContext)
            syncEngine.sync(resetDirection(info))
        } finally {
            // Resets the status to Idle even when the engine throws, so the monitor never stays
            // Running after a failure.
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Idle)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        serviceHelper.ifPresent(Optional.Action { it.startForeground(startId) })
        triggers.onNext(ServiceStartInfo(intent, startId))

        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY
    }


    override fun onDestroy() {
        // Disposing first stops delivery of queued triggers before the executor is shut down.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        singleThread.shutdown()
        serviceHelper = Optional.empty()
        super.onDestroy()
        Log.debug(TAG_LOG, Supplier { "Service destroyed" })
    }

    private fun handleError(t: Throwable) {
        Log.error(TAG_LOG, Supplier { "An error occurred during contacts sync, stopping service" }, t)
        serviceHelper.ifPresent(Optional.Action { it.stopService(false) })
    }

    inner class ContactsSyncBinder : Binder() {
        internal val service: ContactsSyncService
            get() = this@ContactsSyncService
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    private fun buildForegroundNotification(): Notification {
        return ContactsSync.getInstance().foregroundNotification().build(applicationContext)
    }

    /**
     * Returns empty when the intent has no extras or lacks the key, so start(ctx, Optional.of(2))
     * yields Optional.of(2) and an empty Optional yields empty.
     */
    private fun resetDirection(info: ServiceStartInfo): Optional<Int> {
        return info.intent.extras?.let { bundle ->
            if (bundle.containsKey("RESET_DIRECTION_EXTRA")) {
                Optional.of(bundle.getInt("RESET_DIRECTION_EXTRA", 0))
            } else {
                null
            }
        } ?: Optional.empty()
    }
}
