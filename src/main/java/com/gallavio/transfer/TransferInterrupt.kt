/*
 * Decides when a running transfer must be interrupted, based on seven live condition streams.
 * asMaybe combines the latest value of each stream and feeds them to interruptCondition. It emits
 * true the first time any condition calls for an interrupt and logs it under the given tag.
 * Nothing is evaluated until every stream has emitted at least once.
 */
package com.gallavio.transfer

import com.gallavio.battery.BatteryLevelControllerI
import com.gallavio.functional.Supplier
import com.gallavio.network.NetworkConstraint
import com.gallavio.network.NetworkStatus
import com.gallavio.network.RoamingConstraint
import com.gallavio.util.Log
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Function7

class TransferInterrupt(

    private val networkStatus: Observable<NetworkStatus>,
    private val networkConstraint: Observable<NetworkConstraint>,
    private val roamingConstraint: Observable<RoamingConstraint>,
    private val controlStatus: Observable<TransferControlStatus>,
    private val credentialsCheckPending: Observable<Boolean>,
    private val batteryStatus: Observable<BatteryLevelControllerI.BatteryStatus>,
    private val wasForced: Observable<Boolean>,
    private val logTag: String

) {

    companion object {
        /**
         * Every matching branch returns true, so the order only decides which check ends the
         * evaluation. For example, CONNECTED_3G with WIFI_ONLY gives true, and CONNECTED_ROAMING
         * with roaming OFF gives true. LOW battery with wasForced true and nothing else matching
         * gives false, because a forced upload overrides low battery on its own.
         */
        fun interruptCondition(
                networkStatus: NetworkStatus,
                networkConstraint: NetworkConstraint,
                roamingConstraint: RoamingConstraint,
                controlStatus: TransferControlStatus,
                credentialsCheckPending: Boolean,
                batteryStatus: BatteryLevelControllerI.BatteryStatus,
                wasForced: Boolean) =

                when {
                    credentialsCheckPending -> true
                    networkStatus == NetworkStatus.DISCONNECTED -> true
                    networkStatus == NetworkStatus.CONNECTED_3G &&
                            networkConstraint == NetworkConstraint.WIFI_ONLY -> true
                    networkStatus == NetworkStatus.CONNECTED_ROAMING &&
                            roamingConstraint == RoamingConstraint.OFF -> true
                    controlStatus == TransferControlStatus.Paused -> true
                    isBatteryLow(batteryStatus) && !wasForced -> true
                    else -> false
                }

        private fun isBatteryLow(status: BatteryLevelControllerI.BatteryStatus) =
                BatteryLevelControllerI.BatteryStatus.LOW == status
    }

    /**
     * distinctUntilChanged on each input skips repeats, so interruptCondition runs only when some
     * value actually changes. firstElement ends the Maybe after the first true; if the combined
     * stream completes without one, the Maybe completes empty.
     */
    fun asMaybe(): Maybe<Boolean> = Observable.combineLatest(
            networkStatus.distinctUntilChanged(),
            networkConstraint.distinctUntilChanged(),
            roamingConstraint.distinctUntilChanged(),
            controlStatus.distinctUntilChanged(),
            credentialsCheckPending.distinctUntilChanged(),
            batteryStatus.distinctUntilChanged(),
            wasForced.distinctUntilChanged(),
            Function7(Companion::interruptCondition))
            .filter { it }
            .doOnNext { Log.debug(logTag, Supplier<String> { "Interrupt!" }) }
            .firstElement()
}
