/*
 * Runs a daily background job that picks a random favorite picture and sets it as the lock screen
 * background. schedule() registers the unique periodic request and cancelAll() removes it by tag.
 * Both go through WorkManager, which calls doWork() on its own worker thread.
 */
package com.gallavio.android;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.domain.lockscreen.LockScreenUpdater;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import java.util.concurrent.TimeUnit;

public class LockScreenWorker extends Worker {

    private static final String LOG_TAG = "LockScreenWorker";

    public static final String UNIQUE_WORK_NAME = "LockScreenUniqueWorkName";
    public static final String WORK_TAG = "LockScreenWork";
    
    public LockScreenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.debug(LOG_TAG, () -> "Running work");

        // The picture client and image loader come from CompositionRoot, and a new updater is
        // built on every run.
        LockScreenUpdater lockScreenUpdater = new LockScreenUpdater(getApplicationContext(), CompositionRoot.getPictureClient(), CompositionRoot.getImageLoader(getApplicationContext().getApplicationContext()));
        final Bitmap answer = lockScreenUpdater.getRandomFavoritePicture();
        if (answer != null) {
            lockScreenUpdater.setLockScreenBackground(answer);
            Log.debug(LOG_TAG, () -> "Change!!");
            return Result.success();
        }

        Log.debug(LOG_TAG, () -> "Random favorite picture is null, rescheduling work");
        // Returning retry instead of failure makes WorkManager run the job again later with its
        // backoff, rather than waiting for the next 24-hour period.
        return Result.retry();
    }

    public static void schedule() {
        Log.debug(LOG_TAG, () -> "Scheduling work");
        // KEEP leaves an already enqueued request with this name untouched, so repeated calls do
        // not restart the 24-hour period. Each run also waits for a connected network.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(LockScreenWorker.class, 24, TimeUnit.HOURS)
                        .addTag(LockScreenWorker.WORK_TAG)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build()
        );
    }

    public static void cancelAll() {
        Log.info(LOG_TAG, () -> "Cancelling all pending workers");
        // Cancels by tag rather than by unique name, which removes every request tagged WORK_TAG.
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
    }
}
