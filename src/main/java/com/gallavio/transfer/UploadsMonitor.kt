/*
 * Declares how upload start, progress and completion are reported and observed, either for every
 * item or for one item. The companion hands out one shared implementation, built lazily on first
 * request.
 */
package com.gallavio.transfer

import com.gallavio.util.Progress

import io.reactivex.Observable

interface UploadsMonitor<T : BasicItemInfo> {

    fun getLastUploadEvent(): TransferEvent<T>?
    fun getUploadEvents(): Observable<TransferEvent<T>>
    fun getUploadEventsFor(itemInfo: T): Observable<TransferEvent<T>>
    fun uploadStarted(itemInfo: T)
    fun uploadProgress(itemInfo: T, progress: Progress)
    fun uploadCompleted(itemInfo: T)

    companion object Factory {

        @Volatile
        private var instance: UploadsMonitor<*>? = null

        // One instance serves every T, so callers asking with different item types get the same
        // object cast unchecked.
        @Suppress("UNCHECKED_CAST")
        fun <T : BasicItemInfo> getInstance(): UploadsMonitor<T> =
            instance as UploadsMonitor<T>?
                ?: synchronized(this) {
                    instance as UploadsMonitor<T>?
                        ?: UploadsMonitorImpl<T>().also { instance = it }
                }
    }
}
