package com.gallavio.transfer

import com.gallavio.battery.BatteryLevelControllerI
import com.gallavio.functional.Supplier
import com.gallavio.network.NetworkConstraint
import com.gallavio.network.NetworkStatus
import com.gallavio.network.RoamingConstraint
import com.gallavio.util.Log
import com.gallavio.util.RXUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function8
import io.reactivex.schedulers.Schedulers

/**
 * Starts the transfer service when a queued transfer can run, and asks for a network wake-up when
 * queued transfers wait for a connection. The counterpart of TransferInterrupt.
 */
class TransferTrigger(

    private val networkStatus: Observable<NetworkStatus>,
    private val networkConstraint: Observable<NetworkConstraint>,
    private val roamingConstraint: Observable<RoamingConstraint>,
    private val pendingTransferRepository: PendingTransferRepository<*>,
    private val serviceScheduler: TransferServiceSchedulerI,
    private val networkWakeUp: TransferNetworkWakeUpI,
    private val controlStatus: Observable<TransferControlStatus>,
    private val credentialsCheckPending: Observable<Boolean>,
    private val batteryStatus: Observable<BatteryLevelControllerI.BatteryStatus>,
    private val wasForced: Observable<Boolean>,
    private val freeSpace: Observable<Long>?,
    private val logTag: String

) {

    enum class Action {
        START,
        WAIT_FOR_NETWORK,
        NONE
    }

    companion object {
        /**
         * The network constraint is left to the pending-transfer lookup, which lets forced
         * transfers run on mobile data under WIFI_ONLY; the other conditions are TransferInterrupt's.
         */
        fun action(
                networkStatus: NetworkStatus,
                hasPending: Boolean,
                hasRunnable: Boolean,
                roamingConstraint: RoamingConstraint,
                controlStatus: TransferControlStatus,
                credentialsCheckPending: Boolean,
                batteryStatus: BatteryLevelControllerI.BatteryStatus,
                wasForced: Boolean) =

                when {
                    !hasPending -> Action.NONE
                    networkStatus == NetworkStatus.DISCONNECTED -> Action.WAIT_FOR_NETWORK
                    TransferInterrupt.interruptCondition(networkStatus, NetworkConstraint.ANY, roamingConstraint,
                            controlStatus, credentialsCheckPending, batteryStatus, wasForced) -> Action.NONE
                    hasRunnable -> Action.START
                    // Only items held for Wi-Fi are left.
                    networkStatus != NetworkStatus.CONNECTED_WIFI -> Action.WAIT_FOR_NETWORK
                    else -> Action.NONE
                }
    }

    /**
     * Acts only when the action, the network or the storage-full block changes, so the writes a
     * running transfer makes to the queue do not start the service again, while a queue unblocked
     * by new free space does.
     */
    fun bind(): Disposable {
        val disposables = CompositeDisposable()
        val pendingTransferProvider = PendingTransferProvider.from(pendingTransferRepository)

        disposables.add(Observable.combineLatest(
                networkStatus.distinctUntilChanged(),
                networkConstraint.distinctUntilChanged(),
                roamingConstraint.distinctUntilChanged(),
                controlStatus.distinctUntilChanged(),
                credentialsCheckPending.distinctUntilChanged(),
                batteryStatus.distinctUntilChanged(),
                wasForced.distinctUntilChanged(),
                pendingTransferRepository.all,
                Function8 { status: NetworkStatus, constraint: NetworkConstraint, roaming: RoamingConstraint,
                            control: TransferControlStatus, checkPending: Boolean,
                            battery: BatteryLevelControllerI.BatteryStatus, forced: Boolean, pending: List<*> ->
                    Inputs(status, constraint, roaming, control, checkPending, battery, forced, pending.isNotEmpty())
                })
                .observeOn(Schedulers.io())
                .map {
                    // The lookup reads the database, so it runs on io.
                    Triple(it.status, action(it.status, it.hasPending,
                            it.hasPending && pendingTransferProvider.hasNext(it.status, it.constraint),
                            it.roaming, it.control, it.checkPending, it.battery, it.forced),
                            it.hasPending && pendingTransferRepository.hasBlockedTransfers())
                }
                .distinctUntilChanged()
                .subscribe({ (status, action) ->
                    Log.debug(logTag, Supplier<String> { "$action on $status" })
                    when (action) {
                        Action.START -> serviceScheduler.start()
                        Action.WAIT_FOR_NETWORK -> networkWakeUp.schedule(status)
                        Action.NONE -> Unit
                    }
                }, RXUtils.LOG_ERROR))

        // New free space in the account lets the transfers held for a full storage go again.
        freeSpace?.let {
            disposables.add(it.distinctUntilChanged()
                    .filter { space -> space > 0 }
                    .observeOn(Schedulers.io())
                    .subscribe({ pendingTransferRepository.restoreBlockedTransfers() }, RXUtils.LOG_ERROR))
        }
        return disposables
    }

    private data class Inputs(
            val status: NetworkStatus,
            val constraint: NetworkConstraint,
            val roaming: RoamingConstraint,
            val control: TransferControlStatus,
            val checkPending: Boolean,
            val battery: BatteryLevelControllerI.BatteryStatus,
            val forced: Boolean,
            val hasPending: Boolean)
}
