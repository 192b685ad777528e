/*
 * Turns transfer events, pending-queue snapshots, network, roaming, battery, pause, forced and
 * credential signals into one stream of view outputs. Each private helper derives one
 * distinct-valued stream from a constructor input. intents() merges the view, item, status,
 * progress and count streams, and states() passes every emission through the action processor and
 * folds the result into a TransferState with reduce. transferStatusIntents joins thirteen streams
 * through combineTransferStatus, whose ordered when-branches pick one TransferStatus. Nothing is
 * computed until states() is subscribed, and each subscription builds its own chains over the
 * shared input observables.
 */
package com.gallavio.transfer

import com.gallavio.battery.BatteryLevelControllerI.BatteryStatus
import com.gallavio.network.NetworkConstraint
import com.gallavio.network.NetworkConstraint.WIFI_ONLY
import com.gallavio.network.NetworkConstraint.WIFI_ONLY_LARGE_ITEMS
import com.gallavio.network.NetworkStatus
import com.gallavio.network.NetworkStatus.CONNECTED_3G
import com.gallavio.network.NetworkStatus.CONNECTED_ROAMING
import com.gallavio.network.NetworkStatus.DISCONNECTED
import com.gallavio.network.RoamingConstraint
import com.gallavio.network.RoamingConstraint.OFF
import com.gallavio.transfer.TransferEvent.Type.END
import com.gallavio.transfer.TransferEvent.Type.PROGRESS
import com.gallavio.transfer.TransferEvent.Type.START
import com.gallavio.transfer.TransferStatus.AutoPaused
import com.gallavio.transfer.TransferStatus.Failed
import com.gallavio.transfer.TransferStatus.Idle
import com.gallavio.transfer.TransferStatus.MandatoryEmailNotSet
import com.gallavio.transfer.TransferStatus.NeedStorage
import com.gallavio.transfer.TransferStatus.NeedStorageNoUpgrade
import com.gallavio.transfer.TransferStatus.NeedWifi
import com.gallavio.transfer.TransferStatus.NoConnection
import com.gallavio.transfer.TransferStatus.Paused
import com.gallavio.transfer.TransferStatus.Pending
import com.gallavio.transfer.TransferStatus.Roaming
import com.gallavio.transfer.TransferStatus.Running
import com.gallavio.transfer.TransferStatus.TermsAndConditionsNotAccepted
import com.gallavio.util.Log
import com.gallavio.util.Progress
import com.gallavio.util.RXFunctions

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * T is the item info read from events and pending snapshots, R is the display item that
 * transferItemInfoFactory builds from T, and V is what viewModelOutputConverter produces from each
 * TransferState.
 */
abstract class TransferViewModel<T : BasicItemInfo, R : BasicTransferItemInfo, V : ViewModelOutput>
constructor(
    private val itemInfoFactory: ItemInfoFactory<T>,
    private val transferItemInfoFactory: TransferItemInfoFactory<T, R>,
    private val transferEvents: Observable<TransferEvent<T>>,
    private val transferPendingInfo: Observable<TransferPendingInfo<T>>,
    private val networkStatus: Observable<NetworkStatus>,
    private val networkConstraint: Observable<NetworkConstraint>,
    private val roamingConstraint: Observable<RoamingConstraint>,
    private val transferControlStatus: Observable<TransferControlStatus>,
    private val credentialsCheckPending: Observable<Boolean>,
    private val batteryStatus: Observable<BatteryStatus>,
    private val forcedStatus: Observable<Boolean>,
    private val isSubscriptionEnabled: () -> Boolean,
    private val viewModelOutputConverter: (TransferState<R>) -> V,
    private val transferViewIntents: Observable<TransferViewIntent>?,
    private val transferActionProcessor: TransferActionProcessor
) : ITransferViewModel<V> {

    /**
     * scan emits TransferState.initialState before any intent arrives, then applies reduce to each
     * object returned by transferActionProcessor, so the processor's output, not the raw intent,
     * is what gets reduced. distinctUntilChanged stops a new V when the converter yields an output
     * equal to the previous one, for example when reduce returns an unchanged state.
     */
    override fun states(): Observable<V> {

        // observeOn moves action processing, reduction and conversion onto the io scheduler, so
        // subscribers receive V values there unless they switch schedulers themselves.
        return Observable.merge(intents())
            .observeOn(Schedulers.io())
            .flatMap { transferActionProcessor.processAction(it) }
            .scan(
                TransferState.initialState<R>(),
                BiFunction { state: TransferState<R>, intent: Any ->
                    reduce(state, intent)
                }
            )
            .map {
                viewModelOutputConverter(it)
            }
            .distinctUntilChanged()
    }

    /**
     * The sources are merged, so their emissions interleave in arrival order and reduce must tell
     * their element types apart at runtime.
     */
    private fun intents(): List<Observable<*>> {
        return listOf(
            transferViewIntents(),
            transferItemInfoIntents(),
            transferStatusIntents(),
            progressIntents(),
            pendingItemsCountIntents()
        )
    }

    /**
     * Intents given by the transfer view, or none if no view intents were provided.
     */
    private fun transferViewIntents() : Observable<TransferViewIntent> {
        // With a null constructor argument, an empty observable completes at once and merge keeps
        // running on the other sources.
        return transferViewIntents ?: Observable.empty()
    }

    /**
     * progress Intents returns the [Progress] carried by progress transfer events.
     */
    private fun progressIntents(): Observable<Progress> {
        // START and END events never reach this stream, so they do not touch progress here;
        // progress is cleared in reduce when a new item info or a zero item count arrives.
        return transferEvents
            .filter { it.eventType == TransferEvent.Type.PROGRESS }
            .filter { it.progress != null }
            .map { it.progress!! }
            .distinctUntilChanged()
    }

    /**
     * transferItemInfo Intents will either return a pending [BasicTransferItemInfo] coming from [transferPendingInfo]
     * or a running one coming from transfer events (if any).
     */
    private fun transferItemInfoIntents(): Observable<R> {
        // combineLatest waits for both sides, which is why each side starts with the empty item
        // info. A running item wins: with running A and first pending B the result is A, and after
        // an END turns running back to empty it falls back to B. distinctUntilChanged runs before
        // the factory so the same T is not converted twice in a row.
        return Observable.combineLatest(
            pendingItemInfo(),
            runningItemInfo(),
            BiFunction { pendingItemInfo: T, runningItemInfo: T ->
                if (itemInfoFactory.emptyItemInfo() != runningItemInfo) runningItemInfo else pendingItemInfo
            }
        )
            .distinctUntilChanged()
            .flatMap { transferItemInfoFactory.create(it) }
    }

    /**
     * pendingItemsCount Intents will return the pending items count from [transferPendingInfo].
     */
    private fun pendingItemsCountIntents(): Observable<Int> {
        // A count of 0 makes reduce clear the shown item and progress.
        return transferPendingInfo.map { it.itemsCount }.distinctUntilChanged()
    }

    /**
     * runningItemInfo will return the running item info [T] coming from a transfer event,
     * or emptyItemInfo once the transfer ends.
     */
    private fun runningItemInfo(): Observable<T> {
        return transferEvents
            .map {
                // END maps to the empty item info so transferItemInfoIntents falls back to the
                // pending item; every other event type passes its own itemInfo.
                when (it.eventType) {
                    TransferEvent.Type.END -> itemInfoFactory.emptyItemInfo()
                    else -> it.itemInfo
                }
            }
            .startWith(itemInfoFactory.emptyItemInfo())
            .distinctUntilChanged()
    }

    /**
     * pendingItemInfo will return the pending item info [T] coming from [transferPendingInfo].
     */
    private fun pendingItemInfo(): Observable<T> {
        // flatMap over Observable.just is one-to-one, the same as mapping to firstItemInfo;
        // startWith lets the combined item stream emit before the first snapshot.
        return transferPendingInfo
            .flatMap { Observable.just(it.firstItemInfo) }
            .startWith(itemInfoFactory.emptyItemInfo())
            .distinctUntilChanged()

    }

    /**
     * transferStatusIntents will combine all states related to the transfer and trigger the correct [TransferStatus].
     * A [Failed] status is delayed by FAILED_STATUS_DEBOUNCE_SECS.
     */
    private fun transferStatusIntents(): Observable<TransferStatus> {
        // combineLatest emits nothing until each of the thirteen sources has emitted once. The
        // has*Items streams and isRunning start with a value, but isPending and the network,
        // roaming, pause, credentials, battery and forced streams must each produce a first value
        // before any status appears. Flowable.bufferSize() is the buffer size passed for the
        // combined sources.
        return Observable.combineLatest(
            RXFunctions.toFunction(RXFunctions.Function13 { pending: Boolean, running: Boolean, networkStatus: NetworkStatus,
                         networkConstraint: NetworkConstraint, roamingConstraint: RoamingConstraint,
                         hasFailedItems: Boolean, hasBlockedItems: Boolean,
                         hasTermsAndConditionNotAcceptedItems: Boolean, hasMandatoryEmailNotSetItems: Boolean,
                         isPaused: Boolean, credentialsCheckPending: Boolean, isAutoPaused: Boolean,
                         isForced: Boolean ->
                combineTransferStatus(
                    pending, running, networkStatus, networkConstraint, roamingConstraint, hasFailedItems, hasBlockedItems,
                    hasTermsAndConditionNotAcceptedItems, hasMandatoryEmailNotSetItems,
                    isPaused, credentialsCheckPending, isAutoPaused, isForced
                )
            }),
            Flowable.bufferSize(),
            isPending(),
            isRunning(),
            networkStatus(),
            networkConstraint(),
            roamingConstraint(),
            hasFailedItems(),
            hasBlockedItems(),
            hasTermsAndConditionNotAcceptedItems(),
            hasMandatoryEmailNotSetItems(),
            isPaused(),
            isCredentialsCheckPending(),
            isAutoPaused(),
            isForced()
        )
            .distinctUntilChanged()
            .debounce {
                // A Failed status is held for FAILED_STATUS_DEBOUNCE_SECS and dropped if another
                // status arrives within those 5 seconds, so short failures are not shown. For any
                // other status the selector is empty; debounce emits an item when its selector
                // completes, so it passes without delay.
                if (it === TransferStatus.Failed) Observable.timer(
                    FAILED_STATUS_DEBOUNCE_SECS.toLong(),
                    TimeUnit.SECONDS
                ) else Observable.empty()
            }
    }

    /**
     * isPending returns true if there are pending items to transfer false otherwise.
     * The check is validating the firstItemInfo coming from [transferPendingInfo].
     */
    private fun isPending(): Observable<Boolean> {
        // Each snapshot is judged only by its first item, not by itemsCount.
        return transferPendingInfo
            .map { isValidItemInfo(it.firstItemInfo) }
            .distinctUntilChanged()
    }

    /**
     * Null counts as not valid, and any item equal to emptyItemInfo() by T's equals also counts as
     * not valid.
     */
    private fun isValidItemInfo(itemInfo: T?) = itemInfo != null && itemInfo != itemInfoFactory.emptyItemInfo()

    /**
     * isRunning returns true if there is a running transfer, false otherwise.
     * It's emitting true for every [PROGRESS], [START] event sent from the transfer and false on [END],
     * it will emit false only AFTER NOT_RUNNING_DEBOUNCE_SECS have passed with no running transfer.
     * It is started with false.
     */
    private fun isRunning(): Observable<Boolean> {
        // The same false value seeds both scan and startWith below.
        @Suppress("UnnecessaryVariable") val initialValue = false
        return transferEvents
            .scan(initialValue, BiFunction { running, event -> computeRunning(running, event) })
            .distinctUntilChanged()
            .debounce {
                // scan emits the seed first and then the flag after each event. A change to false
                // waits NOT_RUNNING_DEBOUNCE_SECS, so an END followed within one second by START
                // or PROGRESS never shows as not running, while true passes at once. The debounced
                // seed would only arrive after one second, so startWith supplies false immediately
                // and the final distinctUntilChanged drops the delayed duplicate.
                if (!it) Observable.timer(
                    NOT_RUNNING_DEBOUNCE_SECS.toLong(),
                    TimeUnit.SECONDS
                ) else Observable.empty()
            }.startWith(initialValue)
            .distinctUntilChanged()
    }

    /**
     * START and PROGRESS set the flag, END clears it, and any other event type keeps the previous
     * value.
     */
    private fun computeRunning(running: Boolean, event: TransferEvent<T>): Boolean {
        return if (event.eventType == START || event.eventType == PROGRESS) {
            true
        } else if (event.eventType == END) {
            false
        } else {
            running
        }
    }

    /**
     * networkStatus emits only distinct [networkStatus] change events
     */
    private fun networkStatus(): Observable<NetworkStatus> {
        return networkStatus.distinctUntilChanged()
    }

    /**
     * networkConstraint emits only distinct [networkConstraint] change events
     */
    private fun networkConstraint(): Observable<NetworkConstraint> {
        return networkConstraint.distinctUntilChanged()
    }

    /**
     * roamingConstraint emits only distinct [roamingConstraint] change events
     */
    private fun roamingConstraint(): Observable<RoamingConstraint> {
        return roamingConstraint.distinctUntilChanged()
    }

    /**
     * hasFailedItems start with false and then emits all distinct hasFailedItems found on the latest [transferPendingInfo] records
     * The check is looking at every [transferPendingInfo] record emitted.
     */
    private fun hasFailedItems(): Observable<Boolean> {
        // startWith(false) lets the combined status be computed before the first snapshot; the
        // has*Items streams below are seeded the same way.
        return transferPendingInfo
            .map { it.hasFailedItems }
            .startWith(false)
            .distinctUntilChanged()
    }

    /**
     * hasBlockedItems start with false and then emits all distinct hasBlockedItems found on the latest [transferPendingInfo]
     */
    private fun hasBlockedItems(): Observable<Boolean> {
        return transferPendingInfo
            .map { it.hasBlockedItems }
            .startWith(false)
            .distinctUntilChanged()
    }

    /**
     * hasTermsAndConditionNotAcceptedItems start with false and then emits all distinct values found on the latest [transferPendingInfo]
     */
    private fun hasTermsAndConditionNotAcceptedItems(): Observable<Boolean> {
        return transferPendingInfo
            .map { it.hasTermsAndConditionNotAcceptedItems }
            .startWith(false)
            .distinctUntilChanged()
    }

    /**
     * hasMandatoryEmailNotSetItems start with false and then emits all distinct values found on the latest [transferPendingInfo]
     */
    private fun hasMandatoryEmailNotSetItems(): Observable<Boolean> {
        return transferPendingInfo
            .map { it.hasMandatoryEmailNotSetItems }
            .startWith(false)
            .distinctUntilChanged()
    }

    /**
     * isPaused emits true while the transfer control status is Paused
     */
    private fun isPaused(): Observable<Boolean> {
        // Every control status other than Paused maps to false.
        return transferControlStatus.map { it == TransferControlStatus.Paused }.distinctUntilChanged()
    }

    /**
     * isCredentialsCheckPending emits only distinct [credentialsCheckPending] change events
     */
    private fun isCredentialsCheckPending(): Observable<Boolean> {
        return credentialsCheckPending.distinctUntilChanged()
    }

    /**
     * isAutoPaused emits an event whenever the mobile battery status changes.
     * It emits true if the status is LOW, false otherwise
     */
    private fun isAutoPaused(): Observable<Boolean> {
        // Every battery status other than LOW maps to false.
        return batteryStatus.map { it==  BatteryStatus.LOW }.distinctUntilChanged()
    }

    /**
     * isForced emits distinct [forcedStatus] values; when true the low battery auto pause is ignored
     */
    private fun isForced(): Observable<Boolean> {
        return forcedStatus
            .map { it }
            .distinctUntilChanged()
    }

    /**
     * Order decides the result. A pending credentials check overrides everything, then unaccepted
     * terms, then a missing mandatory email, and only then is the queue examined. Worked case:
     * pending, not running, network CONNECTED_3G, constraint WIFI_ONLY, not paused, battery not
     * low gives NeedWifi. The same inputs with running true give Running, because running is
     * checked before the network constraint.
     */
    private fun combineTransferStatus(
        pending: Boolean,
        running: Boolean,
        networkStatus: NetworkStatus,
        networkConstraint: NetworkConstraint,
        roamingConstraint: RoamingConstraint,
        hasFailedItems: Boolean,
        hasBlockedItems: Boolean,
        hasTermsAndConditionNotAcceptedItems: Boolean,
        hasMandatoryEmailNotSetItems: Boolean,
        isPaused: Boolean,
        isCheckPending: Boolean,
        isAutoPaused: Boolean,
        isForced: Boolean,
    ): TransferStatus {

        Log.trace(
            TAG_LOG
        ) {
            "\npending: $pending " +
            "\nrunning: $running " +
            "\nnetworkStatus: $networkStatus" +
            "\nnetworkConstraint: $networkConstraint" +
            "\nroamingConstraint: $roamingConstraint" +
            "\nhasFailedItems: $hasFailedItems" +
            "\nhasBlockedItems: $hasBlockedItems" +
            "\nhasTermsAndConditionNotAcceptedItems: $hasTermsAndConditionNotAcceptedItems" +
            "\nhasMandatoryEmailNotSetItems: $hasMandatoryEmailNotSetItems" +
            "\nisPaused: $isPaused" +
            "\ncredentialsCheckPending: $isCheckPending" +
            "\nisAutoPaused: $isAutoPaused" +
            "\nisForced: $isForced"
        }

        return when {
            // While credentials are checked, pending work reports Failed and an empty queue Idle,
            // whatever the network or pause state.
            isCheckPending -> {
                if (pending) {
                    Failed
                } else {
                    Idle
                }
            }
            hasTermsAndConditionNotAcceptedItems -> TermsAndConditionsNotAccepted
            hasMandatoryEmailNotSetItems -> MandatoryEmailNotSet
            pending -> {
                when {
                    // A disconnected network wins over running, so a transfer still flagged
                    // running shows NoConnection unless it is paused.
                    networkStatus == DISCONNECTED -> {
                        if (isPaused) Paused else NoConnection
                    }
                    running -> {
                        when {
                            isPaused -> Paused
                            isBatteryLevelLow(isAutoPaused, isForced) -> AutoPaused
                            else -> Running
                        }
                    }
                    networkConstraint == WIFI_ONLY || networkConstraint == WIFI_ONLY_LARGE_ITEMS -> {
                        when {
                            // Under WIFI_ONLY or WIFI_ONLY_LARGE_ITEMS, a 3G or roaming connection
                            // yields NeedWifi unless paused or auto-paused.
                            networkStatus == CONNECTED_3G || networkStatus == CONNECTED_ROAMING -> {
                                when {
                                    isPaused -> Paused
                                    isBatteryLevelLow(isAutoPaused, isForced) -> AutoPaused
                                    else -> NeedWifi
                                }
                            }
                            roamingConstraint == OFF && networkStatus == CONNECTED_ROAMING -> {
                                when {
                                    isPaused -> Paused
                                    else -> Roaming
                                }
                            }
                            // isSubscriptionEnabled is called each time this branch is evaluated.
                            // Blocked items take precedence over pause and low battery here.
                            hasBlockedItems -> if (isSubscriptionEnabled()) NeedStorage else NeedStorageNoUpgrade
                            isPaused -> Paused
                            isBatteryLevelLow(isAutoPaused, isForced) -> AutoPaused
                            else -> if (hasFailedItems) Failed else Pending
                        }
                    }
                    else -> {
                        when {
                            // Without a Wi-Fi constraint, 3G is usable, and only roaming with the
                            // roaming constraint OFF holds the queue.
                            roamingConstraint == OFF && networkStatus == CONNECTED_ROAMING -> {
                                when {
                                    isPaused -> Paused
                                    else -> Roaming
                                }
                            }
                            hasBlockedItems -> if (isSubscriptionEnabled()) NeedStorage else NeedStorageNoUpgrade
                            isPaused -> Paused
                            isBatteryLevelLow(isAutoPaused, isForced) -> AutoPaused
                            else -> if (hasFailedItems) Failed else Pending
                        }
                    }
                }
            }
            else -> {
                // With nothing pending, failed items still surface as Failed until a snapshot
                // reports hasFailedItems false.
                if (hasFailedItems) {
                    Failed
                } else {
                    Idle
                }
            }
        }
    }

    /**
     * Forcing cancels the low-battery pause: isAutoPaused true with isForced true gives false.
     */
    private fun isBatteryLevelLow(isAutoPaused: Boolean, isForced: Boolean): Boolean {
        return isAutoPaused && !isForced
    }

    /**
     * Dispatches on the intent's runtime type. Any object matching none of the checks, including
     * values the action processor returns, leaves the state as it was.
     */
    private fun reduce(state: TransferState<R>, intent: Any): TransferState<R> {
        var newState = state

        if (intent is Progress) {
            newState = state.copy(progress = intent)
        }
        else if (intent is BasicTransferItemInfo) {
            // A new item resets progress to null so the previous item's progress is not shown
            // against it.
            newState = state.copy(itemInfo = intent as R, progress = null)
        }
        else if (intent is Int) {
                // A count of 0 means the queue is empty, so progress and the item are cleared too;
                // a nonzero count changes only itemsCount.
                newState = if (intent == 0) {
                    state.copy(progress = null, itemInfo = null, itemsCount = intent)
                } else {
                    state.copy(itemsCount = intent)
                }
            }
            else if (intent is TransferStatus) {
                newState = state.copy(status = intent)
            }

        return newState
    }

    companion object {
        private const val TAG_LOG = "TransferViewModel"
        /**
         * How long a false running value must stay unchanged before isRunning publishes it.
         */
        private const val NOT_RUNNING_DEBOUNCE_SECS = 1
        /**
         * How long a Failed status must stay unchanged before transferStatusIntents publishes it.
         */
        private const val FAILED_STATUS_DEBOUNCE_SECS = 5
    }
}
