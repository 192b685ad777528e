/*
 * Keeps the user's play or pause choice for downloads under one Store key, through a single lazily
 * built instance. getStatus hands out the Store's observable for that key, getCurrentStatus reads
 * it once, and save writes it. Both reads pass Playing as the default value.
 */
package com.gallavio.transfer.download

import com.gallavio.client.controller.Controller
import com.gallavio.preferences.Store
import com.gallavio.transfer.TransferControlRepositoryI
import com.gallavio.transfer.TransferControlStatus

import io.reactivex.Observable

/**
 * The download twin of UploadTransferControlRepository: the user's play/pause choice for
 * downloads, kept in the controller's Store.
 */
class DownloadTransferControlRepository private constructor(
        private val store: Store
) : TransferControlRepositoryI {

    companion object Factory {

        private const val STORE_KEY_TRANSFER_CONTROL_STATUS = "download_transfer_control_status_key"

        /**
         * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
         * instance.
         */
        @Volatile
        private var instance: DownloadTransferControlRepository? = null

        /**
         * Lets Java callers write DownloadTransferControlRepository.getInstance().
         */
        @JvmStatic
        fun getInstance(): DownloadTransferControlRepository =
            instance
                ?: synchronized(this) {
                    // Checked again under the lock, so two threads that both found null build only
                    // one repository.
                    instance
                        ?: DownloadTransferControlRepository(Controller.getInstance().store).also { instance = it }
                }
    }

    override fun getStatus(): Observable<TransferControlStatus> =
        store.getObservable(
                STORE_KEY_TRANSFER_CONTROL_STATUS,
                TransferControlStatus::class.java,
                TransferControlStatus.Playing
        )

    override fun getCurrentStatus(): TransferControlStatus =
            store.get(
                    STORE_KEY_TRANSFER_CONTROL_STATUS,
                    TransferControlStatus::class.java,
                    TransferControlStatus.Playing
            )

    override fun save(newStatus: TransferControlStatus) {
        store.put(STORE_KEY_TRANSFER_CONTROL_STATUS, newStatus)
    }
}
