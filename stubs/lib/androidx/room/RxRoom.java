/*
 * Stand-in for androidx.room.RxRoom from androidx.room:room-rxjava2 (no registry serves that
 * artifact). It does what the DAOs ask of it: a Flowable that runs the query on subscription and
 * again after every write Room's InvalidationTracker reports for the given tables.
 */
package androidx.room;

import androidx.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public class RxRoom {

    /** Emitted on subscription and on each invalidation of the observed tables. */
    public static final Object NOTHING = new Object();

    public static Flowable<Object> createFlowable(final RoomDatabase database, final String... tableNames) {
        return Flowable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(NOTHING);
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(
                    () -> database.getInvalidationTracker().removeObserver(observer)));
            if (!emitter.isCancelled()) {
                emitter.onNext(NOTHING);
            }
        }, BackpressureStrategy.LATEST);
    }

    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
            final String[] tableNames, final Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(inTransaction
                ? database.getTransactionExecutor() : database.getQueryExecutor());
        final Maybe<T> maybe = Maybe.fromCallable(callable);
        return createFlowable(database, tableNames)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(o -> maybe);
    }

    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final String[] tableNames,
            final Callable<T> callable) {
        return createFlowable(database, false, tableNames, callable);
    }
}
