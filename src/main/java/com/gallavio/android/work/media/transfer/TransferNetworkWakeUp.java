package com.gallavio.android.work.media.transfer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.network.NetworkStatus;
import com.gallavio.transfer.TransferNetworkWakeUpI;
import com.gallavio.util.Log;

/**
 * Asks WorkManager to wake the app when the network queued transfers wait for comes: any
 * connection when there is none, an unmetered one (Wi-Fi) when only mobile data is up. Starting
 * the process is enough: the application initializes the transfer triggers, which start the
 * services.
 */
public class TransferNetworkWakeUp implements TransferNetworkWakeUpI {

    private static final String LOG_TAG = "TransferNetworkWakeUp";
    private static final String UNIQUE_WORK_NAME = "TransferNetworkWakeUpWork";

    private static final TransferNetworkWakeUp instance = new TransferNetworkWakeUp();

    public static TransferNetworkWakeUp get() {
        return instance;
    }

    private TransferNetworkWakeUp() {
    }

    /**
     * One wake-up at a time: a new request replaces the previous one.
     */
    @Override
    public void schedule(NetworkStatus networkStatus) {
        NetworkType networkType = networkStatus == NetworkStatus.DISCONNECTED
                ? NetworkType.CONNECTED : NetworkType.UNMETERED;
        Log.info(LOG_TAG, () -> "Scheduling wake-up on network " + networkType);
        OneTimeWorkRequest wakeUpWork = new OneTimeWorkRequest.Builder(WakeUpWorker.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build())
                .build();
        WorkManager.getInstance().enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, wakeUpWork);
    }

    public static class WakeUpWorker extends Worker {

        public WakeUpWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            Log.info(LOG_TAG, () -> "Woken up by the network");
            return Result.success();
        }
    }
}
