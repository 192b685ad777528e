/*
 * Schedules contacts sync work with WorkManager: a unique periodic request, one-off single and
 * reset requests, and a trigger on contacts content changes. trySchedule checks enablement,
 * permission and login before scheduling anything. Content changes are handled per API level.
 * Before N, an in-process observer stays subscribed through a static disposable and enqueues
 * single syncs. From N, a one-time request with a content URI trigger is enqueued. cancelAll
 * cancels by tag and broadcasts CancelSyncMessage so a running ContactsSyncTask cancels itself.
 * Every request requires a connected network.
 */
package com.gallavio.contacts.work;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.RequiresApi;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.gallavio.contacts.ContactsSync;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.BusService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Class to handle scheduled tasks for contacts sync.
 */
public class ContactsSyncScheduler implements ContactsSyncSchedulerI {
    private final String LOG_TAG = ContactsSyncScheduler.class.getSimpleName();

    private final Context mContext;

    /**
     * Static so it is shared by every instance that with creates; a later scheduleContentUri on
     * any instance replaces the observer an earlier one set up.
     */
    private static Disposable sContentObserverDisposable;

    private ContactsSyncScheduler(Context context) {
        mContext = context;
    }

    /**
     * Returns a new instance on each call; the only shared state is the static disposable.
     */
    public static ContactsSyncScheduler with(Context context) {
        return new ContactsSyncScheduler(context);
    }

    /**
     * Returns false without enqueuing anything when any check fails. Otherwise it schedules the
     * periodic and content triggers and, if asked, a single sync that does not check local
     * changes.
     */
    @Override
    public boolean trySchedule(boolean scheduleSingleNow) {
        if (!contactsEnabled()) {
            Log.debug(LOG_TAG, () -> "Can't schedule contacts sync, contacts plugin is not enabled");
            return false;
        }

        if (!contactsPermissionGranted()) {
            Log.debug(LOG_TAG, () -> "Can't schedule contacts sync, contacts permission is not granted");
            return false;
        }

        if (!isLoggedIn()) {
            Log.debug(LOG_TAG, () -> "Can't schedule contacts sync, user is not logged in");
            return false;
        }

        schedulePeriodic();
        scheduleContentUri();
        if (scheduleSingleNow) {
            scheduleSingle();
        }

        return true;
    }

    @Override
    public void disable() {
        cancelAll();
    }

    /**
     * Schedule the periodic contacts sync work.
     * It has a single instance; in case an instance is already scheduled, this method has no effect.
     */
    public void schedulePeriodic() {
        Log.info(LOG_TAG, () -> "Scheduling periodic contacts sync");
        // KEEP leaves an already enqueued work item with this unique name untouched, so a changed
        // auto sync period applies only after that work is cancelled. WorkManager raises periods
        // below its 15-minute minimum.
        WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork(
                        "ContactsSyncUniqueWorkName",
                        ExistingPeriodicWorkPolicy.KEEP,
                        new PeriodicWorkRequest.Builder(
                                ContactsSyncWorker.class,
                                ContactsSync.getInstance().customization().getAutoSyncPeriod(),
                                TimeUnit.MINUTES)
                                .addTag("PeriodicContactsSyncWork")
                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                .build()
                );
    }

    /**
     * Schedule the sync to be started in alignment with the content uri changes.
     */
    public void scheduleContentUri() {
        Log.info(LOG_TAG, () -> "Scheduling content uri contacts sync trigger");

        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        // Before API N an in-process ContentObserver is used. Each debounced change enqueues a
        // single sync that checks for local changes. Each call replaces the previous observer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Disposing fires doOnDispose, which unregisters the previous observer before a new
            // one is created.
            if (sContentObserverDisposable != null) {
                sContentObserverDisposable.dispose();
            }
            // The map step constructs the observer on a computation thread, and the constructor
            // registers it. flatMap then follows its debounced changes, and each emission enqueues
            // a single sync that checks local changes.
            sContentObserverDisposable = Observable.just(uri)
                    .observeOn(Schedulers.computation())
                    .map(this::contentObserver)
                    .flatMap(this::contentObserverChanges)
                    .subscribe(
                            (contentUri) -> scheduleSingle(true),
                            RXUtils.LOG_ERROR
                    );
        } else {
            // Observable.just with no scheduler runs scheduleContentUriTrigger synchronously on
            // the calling thread; errors go to RXUtils.LOG_ERROR instead of being thrown.
            Observable.just(uri)
                    .subscribe(
                            (contentUri) -> scheduleContentUriTrigger(contentUri),
                            RXUtils.LOG_ERROR
                    );
        }
    }

    /**
     * Cancelling by tag first means repeated calls replace the pending trigger instead of adding
     * another. The request fires once, after contacts stay unchanged for 5 seconds or at most 30
     * seconds after the first change.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void scheduleContentUriTrigger(Uri uri) {
        // we cancel only the content uri work
        WorkManager.getInstance().cancelAllWorkByTag("ContentUriContactsSyncWork");

        WorkManager
                .getInstance()
                .enqueue(
                        new OneTimeWorkRequest.Builder(ContactsSyncWorker.class)
                                .setConstraints(
                                        new Constraints.Builder()
                                                .addContentUriTrigger(uri, true)
                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                .setTriggerContentUpdateDelay(5, TimeUnit.SECONDS)
                                                .setTriggerContentMaxDelay(30, TimeUnit.SECONDS)
                                                .build()
                                )
                                .setInputData(
                                        new Data.Builder()
                                                .putBoolean(ContactsSyncEngine.CHECK_LOCAL_CHANGES_EXTRA, true)
                                                .putBoolean(ContactsSyncEngine.RESCHEDULE_CONTENT_URI_EXTRA, true)
                                                .build()
                                )
                                // NOTE: this tag is used above to cancel the previous content uri work
                                .addTag("ContentUriContactsSyncWork")
                                .build()
                );
    }

    /**
     * Schedule a single contacts sync work.
     */
    public void scheduleSingle() {
        // False makes the engine sync even when the tracker reports no local changes.
        scheduleSingle(false);
    }

    /**
     * Schedule a single contacts sync work.
     */
    public void scheduleSingle(boolean checkLocalChanges) {
        Log.info(LOG_TAG, () -> "Scheduling single contacts sync");

        // Not unique work, so each call adds its own request, delayed 5 seconds; cancelAll removes
        // them by tag.
        WorkManager
                .getInstance()
                .enqueue(
                        new OneTimeWorkRequest.Builder(ContactsSyncWorker.class)
                                .addTag("SingleContactsSyncWork")
                                .setInputData(new Data.Builder().putBoolean(ContactsSyncEngine.CHECK_LOCAL_CHANGES_EXTRA, checkLocalChanges).build())
                                .setConstraints(
                                        new Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                .build()
                                )
                                .setInitialDelay(5, TimeUnit.SECONDS)
                                .build()
                );
    }

    /**
     * Schedule a sync reset.
     */
    @Override
    public void scheduleReset(final int direction) {
        Log.info(LOG_TAG, () -> "Scheduling reset contacts sync");

        // An unsupported direction makes SyncTask.prepareRefresh throw inside synchronize's try,
        // where it is stored as a SyncException with code 400.
        WorkManager
                .getInstance()
                .enqueue(
                        new OneTimeWorkRequest.Builder(ContactsSyncWorker.class)
                                .addTag("ResetContactsSyncWork")
                                .setInputData(new Data.Builder().putInt(ContactsSyncEngine.RESET_DIRECTION_EXTRA, direction).build())
                                .setConstraints(
                                        new Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                .build()
                                )
                                .setInitialDelay(5, TimeUnit.SECONDS)
                                .build()
                );
    }

    /**
     * Cancel the periodic, single, reset and content uri work instances.
     */
    public void cancelAll() {
        // The content uri trigger is cancelled as well.
        Log.info(LOG_TAG, () -> "Cancelling all contacts sync pending workers");
        // Cleared after disposing so a later scheduleContentUri starts without an old
        // subscription.
        if (sContentObserverDisposable != null) {
            sContentObserverDisposable.dispose();
            sContentObserverDisposable = null;
        }
        WorkManager.getInstance().cancelAllWorkByTag("ContentUriContactsSyncWork");
        // The periodic request carries this tag, so cancelling by tag also ends the unique
        // periodic work and a later schedulePeriodic enqueues it again.
        WorkManager.getInstance().cancelAllWorkByTag("PeriodicContactsSyncWork");
        WorkManager.getInstance().cancelAllWorkByTag("SingleContactsSyncWork");
        WorkManager.getInstance().cancelAllWorkByTag("ResetContactsSyncWork");

        // cancel also already running contacts sync tasks
        BusService.sendMessage(new CancelSyncMessage());
    }

    private boolean contactsEnabled() {
        return ContactsSync.getInstance().configuration().isEnabled();
    }

    private boolean contactsPermissionGranted() {
        return ContactsSync.getInstance().permission().isGranted(mContext);
    }

    private boolean isLoggedIn() {
        return ContactsSync.getInstance().configuration().isLoggedIn();
    }

    private ContactsContentUriObserver contentObserver(Uri uri) {
        return new ContactsContentUriObserver(mContext, uri);
    }

    /**
     * Disposing the subscription, from scheduleContentUri or cancelAll, unregisters the observer
     * from the content resolver.
     */
    private Observable<Uri> contentObserverChanges(ContactsContentUriObserver observer) {
        return observer.getChanges()
                .doOnDispose(() -> mContext.getContentResolver().unregisterContentObserver(observer));
    }

}
