/*
 * Runs one background refresh. It first records once in the store, and reports to analytics, that
 * background refresh works. While the credentials check is pending it stops there. Otherwise the
 * round-robin handler may post its native notice, then the plugin ids and forced flag from the
 * input data go to the controller's refresh trigger. Each return is success, so a skipped or empty
 * run is not retried by WorkManager.
 */
package com.gallavio.android.work.media.refresh;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.AppInfoKey;
import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.RoundRobinNativeNotificationHandler;
import com.gallavio.util.Log;

/**
 * One refresh of the refreshable plugins of its input (WORK_EXTRA_REFRESHABLE_PLUGINS, forced
 * when WORK_EXTRA_FORCED), and the weekly native notice when a week has passed. A run records that
 * background refresh works, so the scheduler stops reporting it as not working.
 */
public class RefreshWorker extends Worker {

    private static final String LOG_TAG = "RefreshWorker";

    public RefreshWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        int[] plugins = getInputData().getIntArray("WORK_EXTRA_REFRESHABLE_PLUGINS");
        boolean forced = getInputData().getBoolean("WORK_EXTRA_FORCED", false);
        Controller controller = AppInitializer.i(getApplicationContext()).getController();

        // This runs before the sign-in check, so a run counts as working even when it refreshes
        // nothing.
        reportBackgroundRefreshWorking(controller);

        if (controller.getConfiguration().isCredentialsCheckPending()) {
            Log.info(LOG_TAG, () -> "No user signed in, refresh skipped");
            return Result.success();
        }
        // The notice check comes before the plugin check, so it happens even when the input holds
        // no plugins.
        new RoundRobinNativeNotificationHandler(controller).checkAndNotifyIfNeeded();
        if (plugins == null || plugins.length == 0) {
            Log.info(LOG_TAG, () -> "No plugin to refresh");
            return Result.success();
        }
        Log.info(LOG_TAG, () -> "Refreshing " + plugins.length + " plugins, forced: " + forced);
        controller.getRefreshTrigger().refresh(plugins, forced);
        return Result.success();
    }

    private void reportBackgroundRefreshWorking(Controller controller) {
        // A missing key reads as FALSE. The flag is written and the analytics event sent only
        // while the stored value is still false.
        Boolean working = controller.getStore().get("STORE_KEY_BACKGROUND_REFRESH_WORKING", boolean.class, Boolean.FALSE);
        if (!working) {
            controller.getStore().put("STORE_KEY_BACKGROUND_REFRESH_WORKING", true);
            Analytics.monitor.sendAppInfo(AppInfoKey.BACKGROUND_REFRESH, String.valueOf(Boolean.TRUE));
        }
    }
}
