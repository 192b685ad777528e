/*
 * Schedules a one-shot task on the IO scheduler that asks the repository to restore failed
 * transfers and those blocked by a missing service condition. Errors go to a logging handler.
 */
package com.gallavio.transfer;

import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PendingTransferRetrier {

    private final PendingTransferRepository repository;

    public static PendingTransferRetrier with(PendingTransferRepository repository) {
        return new PendingTransferRetrier(repository);
    }

    private PendingTransferRetrier(PendingTransferRepository repository) {
        this.repository = repository;
    }

    public Disposable retry() {
        // A zero delay still runs on the IO scheduler, not on the caller's thread.
        return retry(0, TimeUnit.SECONDS);
    }

    public Disposable retry(long value, TimeUnit unit) {
        // Disposing the returned Disposable before the timer fires cancels the restore.
        return Observable.timer(value, unit, Schedulers.io()).subscribe(tick -> {
            repository.restoreFailedTransfers();
            repository.restoreBlockedTransfersDueToMissingServiceCondition();
        }, RXUtils.LOG_ERROR);
    }


}
