/*
 * Wires the download side of a TransferService. It provides a scheduler bound to this service
 * class, the download notification id, the "preparing downloads" notification as the foreground
 * notification, and a download engine. That engine retries pending transfers through the pending
 * download repository.
 */
package com.gallavio.android.work.media.transfer.download

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.gallavio.android.widget.transfer.TransferCompositionRoot
import com.gallavio.android.widget.transfer.notification.DownloadTransferNotification
import com.gallavio.client.controller.Controller
import com.gallavio.transfer.PendingTransfer
import com.gallavio.transfer.PendingTransferRetrier
import com.gallavio.transfer.SingleTransfer
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferRetrierI
import com.gallavio.transfer.TransferServiceSchedulerI
import com.gallavio.transfer.download.PendingDownloadRepository
import com.gallavio.transfer.service.TransferService
import com.gallavio.transfer.service.TransferServiceScheduler
import com.gallavio.util.NotificationProvider

/**
 * The foreground service that drains the download queue, under the download transfer
 * notification.
 */
class DownloadService : TransferService() {

    companion object {
        @JvmStatic
        fun getScheduler(context: Context): TransferServiceSchedulerI =
                TransferServiceScheduler.from(context.applicationContext, DownloadService::class.java)
    }

    override val foregroundNotificationId: Int = DownloadTransferNotification.NOTIFICATION_ID

    override val notificationProvider: NotificationProvider = object : NotificationProvider {
        override val notification: Notification
            get() = DownloadTransferNotification.getInstance(this@DownloadService, Controller.getInstance().configuration)
                    .preparingDownloadsNotification
    }

    override val transferEngine: TransferEngine<out SingleTransfer, out PendingTransfer>
        get() = TransferCompositionRoot.createDownloadEngine(Controller.getInstance(), this,
                TransferRetrierI { value, unit ->
                    PendingTransferRetrier.with(PendingDownloadRepository.getInstance(this)).retry(value.toLong(), unit)
                })

    // Started only, never bound.
    override fun onBind(intent: Intent?): IBinder? = null

    override fun logTag() = "DownloadService"
}
