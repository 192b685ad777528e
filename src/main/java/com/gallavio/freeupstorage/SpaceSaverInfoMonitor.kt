/*
 * Recomputes storage-saving info whenever pending upload or download transfers change, and once at
 * subscription. Both sources default to empty, so without them it emits once and completes.
 */
package com.gallavio.freeupstorage

import com.gallavio.client.controller.ItemInfo
import com.gallavio.client.controller.SpaceSaverController
import com.gallavio.client.controller.SpaceSaverInfo
import com.gallavio.transfer.TransferPendingInfo

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SpaceSaverInfoMonitor(
        private val spaceSaverController: SpaceSaverController,
        private val uploadTransferPendingInfo: Observable<TransferPendingInfo<ItemInfo>> = Observable.empty(),
        private val downloadTransferPendingInfo: Observable<TransferPendingInfo<ItemInfo>> = Observable.empty()
) {

    /**
     * Each source drops repeats of its own last value before merging. Changes are reduced to Unit,
     * and throttleLast passes at most the latest change per second. startWith comes after the
     * throttle, so the first computation runs at once. subscribeOn places that first computation
     * on the io scheduler.
     */
    fun getSpaceSaverInfo(): Observable<SpaceSaverInfo> =
            uploadTransferPendingInfo.distinctUntilChanged()
                    .mergeWith(downloadTransferPendingInfo.distinctUntilChanged())
                    .map { }
                    .throttleLast(1, TimeUnit.SECONDS)
                    .startWith(Unit)
                    .map { spaceSaverController.computeSpaceSaverInfo() }
                    .subscribeOn(Schedulers.io())

    companion object {
        val TAG_LOG = SpaceSaverInfoMonitor::class.java.simpleName
    }
}
