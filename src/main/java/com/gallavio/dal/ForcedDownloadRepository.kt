/*
 * Stores one boolean flag, written by wasForced(Boolean) and read either once through the
 * wasForced property or as an observable of the stored value. Building the repository subscribes
 * it to the battery status stream, which writes false into the flag.
 */
package com.gallavio.dal

import com.gallavio.battery.BatteryLevelController
import com.gallavio.battery.BatteryLevelControllerI
import com.gallavio.client.controller.Controller
import com.gallavio.preferences.Store
import io.reactivex.Observable

/**
 * The download twin of ForcedUploadRepository: whether the user forced downloads to go on while
 * the battery is low. The flag is cleared once the battery is OK or charging again.
 */
class ForcedDownloadRepository private constructor(
        private val store: Store,
        batteryLevelController: BatteryLevelControllerI) {

    companion object Factory {
        private const val STORE_KEY_FORCED_DOWNLOAD = "forced_download_store_key"

        @Volatile
        private var instance: ForcedDownloadRepository? = null

        @JvmStatic
        fun getInstance(): ForcedDownloadRepository =
                instance ?: synchronized(this) {
                    // Checked again under the lock, so two threads that both saw null build only
                    // one repository and so start only one battery subscription.
                    instance ?: create(Controller.getInstance()).also {
                        instance = it
                    }
                }

        private fun create(controller: Controller) = ForcedDownloadRepository(controller.store,
                BatteryLevelController.getInstance(controller.configuration.appContext,
                        controller.customization.batteryLevelThreshold))
    }

    init {
        // distinctUntilChanged runs before the filter, so OK followed by OK writes false once,
        // while OK followed by CHARGING writes it twice because the two differ. An error in the
        // stream becomes OK, so it clears the flag once more before the stream ends.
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
        store.put(STORE_KEY_FORCED_DOWNLOAD, value)
    }

    val wasForced: Boolean get() = store.get(STORE_KEY_FORCED_DOWNLOAD, Boolean::class.java, false)

    fun wasForced(): Observable<Boolean> = store.getObservable(
            STORE_KEY_FORCED_DOWNLOAD, Boolean::class.java, false)
}
