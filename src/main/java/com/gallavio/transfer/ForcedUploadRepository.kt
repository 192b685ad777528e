/*
 * Keeps a persisted flag saying whether an upload was forced, shared through one process-wide
 * instance. The flag lives in the Store under one key and can be read once or as a stream, both
 * defaulting to false. Building the instance subscribes to battery status, so the flag is cleared
 * whenever the battery reports charging or OK.
 */
package com.gallavio.transfer

import com.gallavio.battery.BatteryLevelControllerI
import com.gallavio.preferences.Store
import io.reactivex.Observable

class ForcedUploadRepository private constructor(
        private val store: Store,
        batteryLevelController: BatteryLevelControllerI) {

    companion object Factory {
        private const val STORE_KEY_FORCED_UPLOAD = "forced_upload_store_key"

        @Volatile
        private var instance: ForcedUploadRepository? = null

        /**
         * Double-checked locking means only the first call builds the instance, so arguments
         * passed on later calls are ignored.
         */
        @JvmStatic
        fun getInstance(
                store: Store,
                batteryLevelController: BatteryLevelControllerI): ForcedUploadRepository =
                instance ?: synchronized(this) {
                    instance ?: ForcedUploadRepository(store, batteryLevelController).also {
                        instance = it
                    }
                }
    }

    init {
        // Repeated statuses are dropped before filtering, so LOW, OK, OK clears the flag once,
        // while LOW, CHARGING, OK clears it twice. If the battery stream errors, it is replaced by
        // a single OK, which clears the flag once more and ends the subscription.
        batteryLevelController
                .batteryStatusObserver
                .distinctUntilChanged()
                .filter {
                    it == BatteryLevelControllerI.BatteryStatus.CHARGING ||
                            it == BatteryLevelControllerI.BatteryStatus.OK
                }
                .onErrorReturn { BatteryLevelControllerI.BatteryStatus.OK }
                .subscribe { wasForced(false) }
    }

    fun wasForced(value: Boolean) {
        store.put(STORE_KEY_FORCED_UPLOAD, value)
    }

    /**
     * Reads the current value once and gives false when nothing has been stored yet.
     */
    val wasForced: Boolean get() = store.get(STORE_KEY_FORCED_UPLOAD, Boolean::class.java, false)

    fun wasForced(): Observable<Boolean> = store.getObservable(
            STORE_KEY_FORCED_UPLOAD, Boolean::class.java, false)
}
