package com.gallavio.android.work.media.autoimport;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.media.autoimport.handler.AutoImportHandler;
import com.gallavio.util.Log;

import io.reactivex.Single;

/**
 * One automatic import run over the media provider URI of its input (WORK_EXTRA_URI): the rows
 * added or changed since the last run are imported and queued for upload. The run is retried when
 * the import asks for it (an item not ready yet). Work fired by a content URI trigger
 * (WORK_EXTRA_RESCHEDULE_CONTENT_URI) arms its uri's trigger again, since a trigger fires once.
 */
public class AutoImportWorker extends RxWorker {

    private static final String LOG_TAG = "AutoImportWorker";

    public AutoImportWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        String uriString = getInputData().getString("WORK_EXTRA_URI");
        if (uriString == null) {
            Log.error(LOG_TAG, "Auto import work without uri");
            return Single.just(Result.failure());
        }
        Uri uri = Uri.parse(uriString);
        boolean rescheduleContentUri = getInputData().getBoolean("WORK_EXTRA_RESCHEDULE_CONTENT_URI", false);
        Log.info(LOG_TAG, () -> "Auto import started for " + uri);

        return new AutoImportHandler(getApplicationContext()).asSingle(uri)
                .map(rescheduleRequired -> rescheduleRequired ? Result.retry() : Result.success())
                .onErrorReturn(throwable -> {
                    Log.error(LOG_TAG, "Auto import failed for " + uri, throwable);
                    return Result.failure();
                })
                .doOnSuccess(result -> {
                    if (rescheduleContentUri) {
                        // only its own uri: arming all would cancel the other uris' runs of the same change
                        AutoImportScheduler.from(getApplicationContext()).scheduleContentUriTrigger(uri);
                    }
                });
    }
}
