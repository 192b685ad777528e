/*
 * Persists the upload pause/play control status under one fixed key in the injected store. Readers
 * can either observe changes or read the current value once, and both fall back to Playing when
 * nothing has been saved. A single instance is shared process-wide through the companion.
 */
package com.gallavio.transfer

import com.gallavio.preferences.Store

import io.reactivex.Observable

class UploadTransferControlRepository private constructor(
        private val store: Store
) : TransferControlRepositoryI {

    companion object Factory {

        private const val STORE_KEY_TRANSFER_CONTROL_STATUS = "upload_transfer_control_status_key"

        @Volatile
        private var instance: UploadTransferControlRepository? = null

        /**
         * Double-checked locking on the volatile field builds one instance; after the first call
         * the store argument is ignored and the existing repository is returned.
         */
        fun getInstance(store: Store): UploadTransferControlRepository =
            instance
                ?: synchronized(this) {
                    instance
                        ?: UploadTransferControlRepository(store).also { instance = it }
                }
    }

    /**
     * The key, class and default here must match getCurrentStatus so the stream and the one-shot
     * read agree.
     */
    override fun getStatus(): Observable<TransferControlStatus> =
        store.getObservable(
                STORE_KEY_TRANSFER_CONTROL_STATUS,
                TransferControlStatus::class.java,
                defaultValue = TransferControlStatus.Playing
        )

    override fun getCurrentStatus(): TransferControlStatus =
            store.get(
                    STORE_KEY_TRANSFER_CONTROL_STATUS,
                    TransferControlStatus::class.java,
                    defaultValue = TransferControlStatus.Playing
            )

    override fun save(newStatus: TransferControlStatus) {
        store.put(
            key = STORE_KEY_TRANSFER_CONTROL_STATUS,
            value = newStatus
        )
    }
}
