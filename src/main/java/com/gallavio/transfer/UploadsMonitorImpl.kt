/*
 * Turns upload start, progress and end calls into TransferEvent values pushed into one subject.
 * Subscribers see every later event, plus the latest one replayed on subscribe.
 */
package com.gallavio.transfer

import com.gallavio.transfer.TransferEvent.Type.END
import com.gallavio.transfer.TransferEvent.Type.PROGRESS
import com.gallavio.transfer.TransferEvent.Type.START
import com.gallavio.util.Progress

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class UploadsMonitorImpl<T : BasicItemInfo> : UploadsMonitor<T> {

    /**
     * A BehaviorSubject keeps the most recent event, so new subscribers immediately receive it.
     */
    private val uploadEventsSubject: BehaviorSubject<TransferEvent<T>> = BehaviorSubject.create()

    /**
     * Returns null until any upload method has been called.
     */
    override fun getLastUploadEvent(): TransferEvent<T>? = uploadEventsSubject.value

    override fun getUploadEvents(): Observable<TransferEvent<T>> =
            uploadEventsSubject

    /**
     * Matches items by equals; the replayed latest event arrives here only if it belongs to this
     * item.
     */
    override fun getUploadEventsFor(itemInfo: T): Observable<TransferEvent<T>> =
            getUploadEvents()
                    .filter { uploadEvent -> uploadEvent.itemInfo == itemInfo }

    override fun uploadStarted(itemInfo: T) {
        // Start and end events carry no progress, only PROGRESS events do.
        val event = TransferEvent(START, itemInfo, null)
        uploadEventsSubject.onNext(event)
    }

    override fun uploadProgress(itemInfo: T, progress: Progress) {
        val event = TransferEvent(PROGRESS, itemInfo, progress)
        uploadEventsSubject.onNext(event)
    }

    override fun uploadCompleted(itemInfo: T) {
        val event = TransferEvent(END, itemInfo, null)
        uploadEventsSubject.onNext(event)
    }
}
