/*
 * Runs TriggerLabelCountFixer.upgrade each time WorkManager starts this work and maps its boolean
 * to the result: true is success, and false asks WorkManager to retry later under its backoff
 * policy.
 */
package com.gallavio.dal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.client.upgrade.easy.TriggerLabelCountFixer;

/**
 * The daily label count check scheduled by {@link LabelMisalignmentFixer#scheduleCheckJob}.
 */
public class LabelCountCheckWorker extends Worker {

    public LabelCountCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return new TriggerLabelCountFixer().upgrade() ? Result.success() : Result.retry();
    }
}
