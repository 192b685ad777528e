package com.gallavio.contacts.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.functional.Optional;
import com.gallavio.util.Log;

/**
 * The work ContactsSyncScheduler enqueues: it runs one contacts sync through ContactsSyncEngine,
 * reporting Running and then Idle to ContactsSyncMonitor.
 */
public class ContactsSyncWorker extends Worker {

    private static final String LOG_TAG = ContactsSyncWorker.class.getSimpleName();

    public ContactsSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A content uri work runs once, so it enqueues the next one first. The sync is skipped when the
     * engine finds it is not required; it is retried while the first sync has not completed.
     */
    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        if (input.getBoolean(ContactsSyncEngine.RESCHEDULE_CONTENT_URI_EXTRA, false)) {
            ContactsSyncScheduler.with(getApplicationContext()).scheduleContentUri();
        }

        ContactsSyncEngine engine = new ContactsSyncEngine(getApplicationContext());
        Optional<Integer> resetDirection = resetDirection(input);
        boolean checkLocalChanges = input.getBoolean(ContactsSyncEngine.CHECK_LOCAL_CHANGES_EXTRA, false);
        if (!engine.isSyncRequired(checkLocalChanges)) {
            return Result.success();
        }

        boolean firstSyncPending;
        try {
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Running);
            firstSyncPending = engine.sync(resetDirection);
        } catch (Throwable t) {
            Log.error(LOG_TAG, "Contacts sync failed", t);
            return Result.failure();
        } finally {
            ContactsSyncMonitor.getInstance().updateStatus(ContactsSyncStatus.Idle);
        }
        return firstSyncPending ? Result.retry() : Result.success();
    }

    private static Optional<Integer> resetDirection(Data input) {
        if (input.getKeyValueMap().containsKey(ContactsSyncEngine.RESET_DIRECTION_EXTRA)) {
            return Optional.of(input.getInt(ContactsSyncEngine.RESET_DIRECTION_EXTRA, 0));
        }
        return Optional.empty();
    }
}
