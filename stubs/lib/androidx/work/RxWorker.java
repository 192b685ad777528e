/*
 * Stand-in for androidx.work.RxWorker of androidx.work:work-rxjava2, which the registry refuses
 * (2.2.0 to 2.8.1). Like the library's class: createWork() is subscribed on WorkManager's background
 * executor when the work starts, its result or error completes the work's future, and a stopped
 * work disposes the subscription.
 */
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable disposable;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> future = SettableFuture.create();
        disposable = createWork()
                .subscribeOn(getBackgroundScheduler())
                .subscribe(future::set, future::setException);
        return future;
    }

    @NonNull
    protected Scheduler getBackgroundScheduler() {
        return Schedulers.from(getBackgroundExecutor());
    }

    @NonNull
    public abstract Single<Result> createWork();

    @Override
    public void onStopped() {
        super.onStopped();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
