package com.gallavio.whatsapp.util

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.BandwidthSaverController
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.storage.Tuple
import com.gallavio.transfer.upload.PendingUploadFactory
import com.gallavio.transfer.upload.PendingUploadRepository
import io.reactivex.Completable

/**
 * Queues the backup items of the files plugin for upload as manual uploads. They are forced when
 * the bandwidth saver asks first (the screen asked the user).
 */
class WhatsAppBackupUploader(
    private val pendingUploadRepository: PendingUploadRepository,
    private val configuration: Configuration,
    private val bandwidthSaverController: BandwidthSaverController
) {

    fun upload(backupTuples: List<Tuple>): Completable {
        return Completable.fromAction {
            val forced = configuration.bandwidthSaverStatus == 1 && bandwidthSaverController.isBandwidthSaverNeeded
            pendingUploadRepository.insertAll(backupTuples.map {
                PendingUploadFactory.createManualUpload(it, RefreshablePluginManager.FILES_ID, forced)
            })
        }
    }
}
