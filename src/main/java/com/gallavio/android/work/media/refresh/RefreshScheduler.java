/*
 * Schedules background refresh work with WorkManager for a list of plugin ids, either as a single
 * run or periodically. Both paths first send background-refresh analytics. Both then pass the ids
 * and a forced flag to RefreshWorker as input data under fixed string keys, which the worker must
 * read with the same names. Periodic work is enqueued under one unique name with the KEEP policy.
 * Once that work exists, a new period or plugin list has no effect until it is cancelled. Each
 * instance holds only the application context.
 */
package com.gallavio.android.work.media.refresh;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.AppInfoKey;
import com.gallavio.android.AppInitializer;
import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.RefreshSchedulerI;
import com.gallavio.client.customization.Customization;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RefreshScheduler implements RefreshSchedulerI {

    private static final String LOG_TAG = "RefreshScheduler";

    private final Context context;

    public static RefreshScheduler from(Context context) {
        return new RefreshScheduler(context);
    }

    private RefreshScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void schedule(boolean forced, Integer pluginId) {
        schedule(forced, toArrayList(pluginId));
    }

    @Override
    public void schedule(boolean forced, List<Integer> plugins) {
        Log.info(LOG_TAG, () -> "Scheduling single refresh");
        sendAnalytics();
        // The one-time request has no constraints, so unlike periodic work it can run without a
        // network connection. Each call enqueues a new, independent request, and repeated calls
        // are not merged.
        OneTimeWorkRequest refreshWork = new OneTimeWorkRequest.Builder(RefreshWorker.class)
                .addTag("SingleRefreshWork")
                .setInputData(new Data.Builder()
                        .putIntArray("WORK_EXTRA_REFRESHABLE_PLUGINS", toArray(plugins))
                        .putBoolean("WORK_EXTRA_FORCED", forced)
                        .build())
                .build();
        WorkManager.getInstance().enqueue(refreshWork);
    }

    @Override
    public void schedulePeriodic(ArrayList<Integer> plugins) {
        Log.info(LOG_TAG, () -> "Scheduling periodic refresh");
        sendAnalytics();
        Customization customization = initializer().getController().getCustomization();

        // The period is read from Customization in minutes; WorkManager does not run periodic work
        // more often than every 15 minutes. Periodic runs always pass forced as false and need a
        // connected network.
        PeriodicWorkRequest refreshWork = new PeriodicWorkRequest.Builder(RefreshWorker.class,
                customization.getAutoSyncPeriod(), TimeUnit.MINUTES)
                .addTag("PeriodicRefreshWork")
                .setInputData(new Data.Builder()
                        .putIntArray("WORK_EXTRA_REFRESHABLE_PLUGINS", toArray(plugins))
                        .putBoolean("WORK_EXTRA_FORCED", false)
                        .build())
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // With KEEP, calling this again while the work is scheduled changes nothing, including the
        // plugin list baked into its input data.
        WorkManager.getInstance().enqueueUniquePeriodicWork("RefreshUniqueWorkName",
                ExistingPeriodicWorkPolicy.KEEP, refreshWork);
    }

    /**
     * Reports only when the store flag is false or absent, since it defaults to FALSE. The value
     * sent is "false-batterysaveron" when battery saver is on, otherwise "false", together with
     * manufacturer and model. Because it runs on every schedule call, the same values may be sent
     * many times.
     */
    private void sendAnalytics() {
        Object appInfoBackgroundRefresh = controller().getStore().get("STORE_KEY_BACKGROUND_REFRESH_WORKING", boolean.class, Boolean.FALSE);
        if (!((Boolean) appInfoBackgroundRefresh)) {
            final BatteryLevelControllerI.BatterySaverStatus batterySaverStatus = CompositionRoot.getBatteryLevelController().getBatterySaverStatus();
            if (BatteryLevelControllerI.BatterySaverStatus.ON.equals(batterySaverStatus)) {
                Analytics.monitor.sendAppInfo(AppInfoKey.BACKGROUND_REFRESH, "false-batterysaveron");
                Analytics.monitor.sendAppInfo(AppInfoKey.USER_DEVICE, Build.MANUFACTURER + " " + Build.MODEL);
            } else {
                Analytics.monitor.sendAppInfo(AppInfoKey.BACKGROUND_REFRESH, String.valueOf(Boolean.FALSE));
                Analytics.monitor.sendAppInfo(AppInfoKey.USER_DEVICE, Build.MANUFACTURER + " " + Build.MODEL);
            }
        }
    }

    /**
     * Unboxes each id into a primitive array, because WorkManager Data stores int arrays. An empty
     * list gives an empty array, and a null element throws.
     */
    private static int[] toArray(List<Integer> plugins) {
        int[] array = new int[plugins.size()];
        for(int i=0; i<array.length; i++) {
            array[i] = plugins.get(i);
        }
        return array;
    }

    private static ArrayList<Integer> toArrayList(Integer plugin) {
        ArrayList<Integer> list = new ArrayList<>(1);
        list.add(plugin);
        return list;
    }

    private AppInitializer initializer() {
        return AppInitializer.i(context);
    }

    private Controller controller() {
        return initializer().getController();
    }

}
