/*
 * Declares the battery and battery-saver states, and a controller that offers each one both as an
 * observable stream and as a getter for the latest value.
 */
package com.gallavio.battery;

import io.reactivex.Observable;

public interface BatteryLevelControllerI {

    enum BatteryStatus {
        LOW,
        CHARGING,
        OK
    }

    enum BatterySaverStatus {
        ON,
        OFF
    }

    /**
     * Emits the current status on subscription, then each change.
     */
    Observable<BatteryStatus> getBatteryStatusObserver();

    BatteryStatus getLastBatteryStatus();

    Observable<BatterySaverStatus> getBatterySaverStatusObserver();

    BatterySaverStatus getBatterySaverStatus();
}
