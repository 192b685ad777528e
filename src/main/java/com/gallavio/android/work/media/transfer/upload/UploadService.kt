/*
 * Wires the upload side of a TransferService. It provides a scheduler bound to this service class,
 * the upload notification id, the "preparing uploads" notification as the foreground notification,
 * and an upload engine. That engine retries pending transfers through the pending upload
 * repository and gets a curator that always answers with an empty Optional.
 */
package com.gallavio.android.work.media.transfer.upload

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.gallavio.android.widget.transfer.TransferCompositionRoot
import com.gallavio.android.widget.transfer.notification.UploadTransferNotification
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.IMontageCurator
import com.gallavio.functional.Optional
import com.gallavio.transfer.PendingTransfer
import com.gallavio.transfer.PendingTransferRetrier
import com.gallavio.transfer.SingleTransfer
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferRetrierI
import com.gallavio.transfer.TransferServiceSchedulerI
import com.gallavio.transfer.service.TransferService
import com.gallavio.transfer.service.TransferServiceScheduler
import com.gallavio.transfer.upload.PendingUploadRepository
import com.gallavio.util.NotificationProvider

/**
 * The foreground service that drains the upload queue, under the upload transfer notification.
 */
class UploadService : TransferService() {

    companion object {
        @JvmStatic
        fun getScheduler(context: Context): TransferServiceSchedulerI =
                TransferServiceScheduler.from(context.applicationContext, UploadService::class.java)
    }

    override val foregroundNotificationId: Int = UploadTransferNotification.NOTIFICATION_ID

    override val notificationProvider: NotificationProvider = object : NotificationProvider {
        override val notification: Notification
            get() = UploadTransferNotification.getInstance(this@UploadService, Controller.getInstance().configuration)
                    .preparingUploadsNotification
    }

    override val transferEngine: TransferEngine<out SingleTransfer, out PendingTransfer>
        get() = TransferCompositionRoot.createUploadEngine(Controller.getInstance(), this,
                TransferRetrierI { value, unit ->
                    PendingTransferRetrier.with(PendingUploadRepository.getInstance(this)).retry(value.toLong(), unit)
                },
                // No curator is built into the app: items go up without curation info.
                IMontageCurator { Optional.empty() })

    // Started only, never bound.
    override fun onBind(intent: Intent?): IBinder? = null

    override fun logTag() = "UploadService"
}
