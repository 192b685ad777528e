/*
 * A process-wide singleton that turns system broadcasts into battery and battery-saver
 * observables. Each observable registers its own receiver for the life of its subscription, emits
 * the current state first, and drops repeated values. Battery status is derived from the plugged,
 * level and scale extras of ACTION_BATTERY_CHANGED, compared against a threshold fixed when the
 * instance is created.
 */
package com.gallavio.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import io.reactivex.Observable;

/**
 * Reads the battery from the sticky ACTION_BATTERY_CHANGED broadcast: CHARGING while plugged in,
 * LOW at or below the threshold percentage, OK otherwise. Battery saver comes from PowerManager.
 */
public class BatteryLevelController implements BatteryLevelControllerI {

    /**
     * Created lazily, and guarded by the synchronized getInstance.
     */
    private static BatteryLevelController instance;

    private final Context context;
    private final int batteryLevelThreshold;

    /**
     * The arguments are used only on the first call.
     */
    public static synchronized BatteryLevelController getInstance(Context context, int batteryLevelThreshold) {
        if (instance == null) {
            // The application context is stored, so the singleton keeps no activity or service
            // alive.
            instance = new BatteryLevelController(context.getApplicationContext(), batteryLevelThreshold);
        }
        return instance;
    }

    private BatteryLevelController(Context context, int batteryLevelThreshold) {
        this.context = context;
        this.batteryLevelThreshold = batteryLevelThreshold;
    }

    @Override
    public Observable<BatteryStatus> getBatteryStatusObserver() {
        // fromCallable runs at subscription time, so the first value is the status at that moment.
        // distinctUntilChanged then drops repeats, such as each percent change while the status
        // stays OK.
        return observeBroadcast(Intent.ACTION_BATTERY_CHANGED)
                .map(this::toBatteryStatus)
                .startWith(Observable.fromCallable(this::getLastBatteryStatus))
                .distinctUntilChanged();
    }

    @Override
    public BatteryStatus getLastBatteryStatus() {
        // Registering a null receiver returns the sticky broadcast without registering anything.
        // When there is no such broadcast yet, the status is OK.
        Intent batteryChanged = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryChanged != null ? toBatteryStatus(batteryChanged) : BatteryStatus.OK;
    }

    @Override
    public Observable<BatterySaverStatus> getBatterySaverStatusObserver() {
        return observeBroadcast(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
                .map(intent -> getBatterySaverStatus())
                .startWith(Observable.fromCallable(this::getBatterySaverStatus))
                .distinctUntilChanged();
    }

    @Override
    public BatterySaverStatus getBatterySaverStatus() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as battery saver OFF.
        return powerManager != null && powerManager.isPowerSaveMode() ? BatterySaverStatus.ON : BatterySaverStatus.OFF;
    }

    BatteryStatus toBatteryStatus(Intent batteryChanged) {
        // Any non-zero plug type (AC, USB, wireless) gives CHARGING, whatever the level.
        int plugged = batteryChanged.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (plugged != 0) {
            return BatteryStatus.CHARGING;
        }
        int level = batteryChanged.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryChanged.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras default to -1 and count as OK. Requiring scale > 0 also keeps the
        // division below from dividing by zero.
        if (level < 0 || scale <= 0) {
            return BatteryStatus.OK;
        }
        // Integer percentage, truncated: level 31 with scale 200 gives 3100 / 200 = 15. With a
        // threshold of 15 that is LOW, and level 32 (16) is OK.
        return level * 100 / scale <= batteryLevelThreshold ? BatteryStatus.LOW : BatteryStatus.OK;
    }

    /**
     * A receiver registered for as long as the subscription lasts.
     */
    private Observable<Intent> observeBroadcast(String action) {
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(action));
            // Disposing the subscription unregisters the receiver, so each subscription holds
            // exactly one registration.
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        });
    }
}
