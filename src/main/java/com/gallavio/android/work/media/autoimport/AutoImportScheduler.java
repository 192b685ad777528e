/*
 * Schedules auto-import work through WorkManager for the picture, video and file media URIs,
 * passing the URI to AutoImportWorker as input data. Below API N, scheduleContentUriTrigger
 * registers in-process content observers whose debounced changes enqueue immediate work for the
 * changed URI. From N on, it enqueues per-URI one-time work gated by a WorkManager content URI
 * trigger. scheduleNow and schedulePeriodic call the watch folder handler's initTimestampForUri
 * for each URI before enqueuing, and resetTimestamps calls resetTimestampForUri for each one.
 */
package com.gallavio.android.work.media.autoimport;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.work.common.ContentUriObserver;
import com.gallavio.android.work.media.autoimport.handler.FileImportHandler;
import com.gallavio.android.work.media.autoimport.handler.PictureImportHandler;
import com.gallavio.android.work.media.autoimport.handler.VideoImportHandler;
import com.gallavio.client.controller.AutoImportSchedulerI;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AutoImportScheduler implements AutoImportSchedulerI {

    /**
     * Every bulk method iterates this fixed list in picture, video, file order, so a URI added
     * here is scheduled by all of them.
     */
    private static final ArrayList<Uri> observedUris = new ArrayList<>();
    static  {
        observedUris.add(PictureImportHandler.URI);
        observedUris.add(VideoImportHandler.URI);
        observedUris.add(FileImportHandler.URI);
    }

    private final Context context;

    public static AutoImportScheduler from(Context context) {
        return new AutoImportScheduler(context);
    }

    private AutoImportScheduler(Context context) {
        // Keeps the application context, so this scheduler and the observers it creates hold no
        // shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void scheduleContentUriTrigger() {
        // Content URI triggers in WorkManager constraints need API N; below that the app watches
        // changes itself, which lasts only as long as this process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The method reference resolves to scheduleNow(Uri), so a change on one URI enqueues
            // work only for that URI, once 5 s have passed without further changes; the debounce
            // timer runs on the computation scheduler.
            Observable.fromIterable(observedUris)
                    .observeOn(Schedulers.computation())
                    .map(uri -> contentObserver(uri))
                    .flatMap(changeObserver -> contentObserverChanges(changeObserver))
                    .subscribe(this::scheduleNow, RXUtils.LOG_ERROR);
        } else {
            // Each URI gets its own trigger-based request through the overload below.
            Observable.fromIterable(observedUris)
                    .subscribe(this::scheduleContentUriTrigger, RXUtils.LOG_ERROR);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void scheduleContentUriTrigger(Uri uri) {
        // Drop any content URI work already scheduled for this URI before enqueuing a new one
        WorkManager.getInstance()
                .cancelAllWorkByTag(buildContentUriTag(uri));

        // Runs once the URI or a descendant changes, after 5 s without further changes or at most
        // 30 s after the first change. Only these requests carry
        // WORK_EXTRA_RESCHEDULE_CONTENT_URI=true; the scheduleNow and periodic requests omit it.
        WorkRequest jobWorkRequest = new OneTimeWorkRequest.Builder(AutoImportWorker.class)
                .setConstraints(
                    new Constraints.Builder()
                            .addContentUriTrigger(uri, true)
                            .setTriggerContentUpdateDelay(5, TimeUnit.SECONDS)
                            .setTriggerContentMaxDelay(30, TimeUnit.SECONDS)
                            .build()
                )
                .setInputData(
                        new Data.Builder()
                            .putString("WORK_EXTRA_URI", uri.toString())
                            .putBoolean("WORK_EXTRA_RESCHEDULE_CONTENT_URI", true).build()
                )
                .addTag(buildContentUriTag(uri))
                .build();

        WorkManager.getInstance().enqueue(jobWorkRequest);
    }

    /**
     * Tags are matched exactly, so cancelling this per-URI tag leaves scheduleNow's plain
     * "AutoImportWork" tag and the periodic tag of the same URI untouched.
     */
    private String buildContentUriTag(Uri uri) {
        return "AutoImportWork" + uri.toString();
    }

    private String buildPeriodicTag(Uri uri) {
        return "AutoImportPeriodicWork" + uri.toString();
    }

    /**
     * With KEEP, a second schedulePeriodic call leaves an existing periodic request in place, so a
     * changed sync period applies only after that work is gone.
     */
    private String buildUniqueWorkName(Uri uri) {
        return "AutoImportUniqueWorkName" + uri.toString();
    }

    @Override
    public void scheduleNow() {
        Observable.fromIterable(observedUris)
                .subscribe(uri -> scheduleNow(uri), RXUtils.LOG_ERROR);
    }

    @Override
    public void schedulePeriodic() {
        Observable.fromIterable(observedUris)
                .subscribe(uri -> schedulePeriodic(uri), RXUtils.LOG_ERROR);
    }

    @Override
    public void resetTimestamps() {
        Observable.fromIterable(observedUris)
                .map(Uri::toString)
                .subscribe(uriString -> controller().getWatchFolderHandler().resetTimestampForUri(uriString),
                        RXUtils.LOG_ERROR);
    }

    /**
     * Immediate one-off run with no constraints and no reschedule flag; its tag is shared by all
     * URIs, so repeated calls enqueue separate requests.
     */
    private void scheduleNow(Uri uri) {
        initTimestampForUri(uri);

        WorkRequest workRequest = new OneTimeWorkRequest.Builder(AutoImportWorker.class)
                .addTag("AutoImportWork")
                .setInputData(
                        new Data.Builder().putString("WORK_EXTRA_URI", uri.toString()).build()
                )
                .build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    private void schedulePeriodic(Uri uri) {
        initTimestampForUri(uri);

        // The period is read in minutes from the customization; WorkManager raises any period
        // below its 15-minute minimum to that minimum.
        Customization customization = AppInitializer.i(context).getController().getCustomization();
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(AutoImportWorker.class, customization.getAutoSyncPeriod(), TimeUnit.MINUTES)
                        .addTag(buildPeriodicTag(uri))
                        .setInputData(
                                new Data.Builder().putString("WORK_EXTRA_URI", uri.toString()).build()
                        )
                        .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork(buildUniqueWorkName(uri),
                ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    /**
     * Constructing the observer registers it with the content resolver as a side effect.
     */
    private ContentUriObserver contentObserver(Uri uri) {
        return new ContentUriObserver(context, uri);
    }

    private Observable<Uri> contentObserverChanges(ContentUriObserver observer) {
        return observer.getChanges();
    }

    private void initTimestampForUri(Uri uri) {
        controller().getWatchFolderHandler().initTimestampForUri(uri.toString());
    }

    /**
     * Looked up again on every call rather than cached.
     */
    private Controller controller() {
        return AppInitializer.i(context).getController();
    }
}
