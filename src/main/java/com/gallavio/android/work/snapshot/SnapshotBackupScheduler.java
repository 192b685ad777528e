package com.gallavio.android.work.snapshot;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallavio.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the daily snapshot backup (the phone's messages, kept in the cloud as a ".snapshot" file)
 * through WorkManager.
 */
public class SnapshotBackupScheduler {

    private static final String LOG_TAG = "SnapshotBackupScheduler";
    static final String UNIQUE_WORK_NAME = "SnapshotBackupUniqueWorkName";

    private final Context context;

    public static SnapshotBackupScheduler from(Context context) {
        return new SnapshotBackupScheduler(context);
    }

    private SnapshotBackupScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Uses KEEP, as the periodic refresh does: a backup already scheduled stays as it is.
     */
    public void schedulePeriodic() {
        Log.info(LOG_TAG, () -> "Scheduling periodic snapshot backup");
        PeriodicWorkRequest backupWork = new PeriodicWorkRequest.Builder(SnapshotBackupWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, backupWork);
    }
}
