package com.gallavio.android.work.snapshot;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

/**
 * The periodic snapshot backup. It runs only for a signed-in user of a build with SMS backup enabled;
 * the app holds no writer of snapshot files yet, so a run that applies only logs that it has nothing
 * to back up.
 */
public class SnapshotBackupWorker extends Worker {

    private static final String TAG_LOG = "SnapshotBackupWorker";

    public SnapshotBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Controller controller = Controller.getInstance();
        if (controller.getConfiguration().isCredentialsCheckPending()) {
            Log.info(TAG_LOG, () -> "No user signed in, snapshot backup skipped");
        } else if (!controller.getCustomization().isSMSBackupEnabled()) {
            Log.info(TAG_LOG, () -> "SMS backup disabled, snapshot backup skipped");
        } else {
            Log.info(TAG_LOG, () -> "No snapshot data to back up");
        }
        return Result.success();
    }
}
