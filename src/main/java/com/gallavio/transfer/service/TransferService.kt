/*
 * Runs transfers as a foreground service, one at a time. onCreate builds the helper, enters the
 * foreground and subscribes to a subject of start ids. Each onStartCommand pushes its id there,
 * and the engine's transfer runs for it on a single thread. The result and start id go to the
 * helper to stop the service, and errors stop it with false.
 */
package com.gallavio.transfer.service

import android.app.Service
import android.content.Intent

import com.gallavio.functional.Optional
import com.gallavio.transfer.PendingTransfer
import com.gallavio.transfer.SingleTransfer
import com.gallavio.transfer.TransferEngine
import com.gallavio.util.Log
import com.gallavio.util.NotificationProvider
import com.gallavio.util.RxLog
import com.gallavio.util.ServiceHelper
import com.gallavio.util.safeDispose

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class TransferService : Service() {

    /**
     * As a PublishSubject it keeps nothing, so ids pushed while no subscription exists are lost.
     */
    private val triggers = PublishSubject.create<Int>()
    private val compositeDisposable = CompositeDisposable()
    private var serviceHelper = Optional.empty<ServiceHelper>()
    /**
     * One thread keeps transfers from overlapping and runs them in the order their start ids
     * arrived.
     */
    private val singleThread: ExecutorService = Executors.newFixedThreadPool(1)

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        serviceHelper.ifPresent { it.startForeground(startId) }
        triggers.onNext(startId)
        return START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        Log.debug(logTag()) { "Service created" }
        serviceHelper = Optional.of(ServiceHelper.createServiceHelper(
                this,
                foregroundNotificationId,
                notificationProvider))
        serviceHelper.ifPresent { it.startForeground() }
        // If getting the engine throws, the service is stopped and nothing subscribes, so later
        // start ids run no transfer.
        val transferEngine = try { this.transferEngine }
        catch (e: Exception) {
            handleError(e)
            return
        }
        // Start id 3 yields the pair (transfer result, 3) for stopService; an error ends this
        // subscription.
        compositeDisposable.add(
                triggers.compose(RxLog.log("${logTag()} triggers "))
                        .observeOn(Schedulers.from(singleThread))
                        .map { transferEngine.transfer() to it }
                        .compose(RxLog.log("${logTag()} returned after transfer "))
                        .subscribe(
                                { serviceHelper.ifPresent { s -> s.stopService(it.first, it.second) } },
                                { handleError(it) }))
    }

    override fun onDestroy() {
        compositeDisposable.safeDispose()
        singleThread.shutdown()
        serviceHelper = Optional.empty()
        super.onDestroy()
        Log.debug(logTag()) { "Service destroyed" }
    }

    private fun handleError(t: Throwable) {
        Log.error(logTag(), { "An error occurred during transfer, stopping service" }, t)
        serviceHelper.ifPresent { it.stopService(false) }
    }

    protected abstract val foregroundNotificationId: Int
    protected abstract val notificationProvider: NotificationProvider
    protected abstract val transferEngine: TransferEngine<out SingleTransfer, out PendingTransfer>
    protected abstract fun logTag(): String
}
