/*
 * Shared RxJava callbacks: no-op actions and consumers, an error consumer that logs through Log at
 * error level, a filter that passes only true values, and a null-tolerant dispose.
 */
package com.gallavio.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Callbacks shared by RxJava subscriptions.
 */
public class RXUtils {

    private static final String TAG_LOG = "RXUtils";

    public static final Action DO_NOTHING = () -> { };

    /**
     * Alias of DO_NOTHING; both names hold the same instance.
     */
    public static final Action EMPTY_ACTION = DO_NOTHING;

    public static final Consumer<Throwable> LOG_ERROR = throwable -> Log.error(TAG_LOG, "Error in Rx chain", throwable);

    /**
     * Alias of LOG_ERROR; both names hold the same instance.
     */
    public static final Consumer<Throwable> errorHandler = LOG_ERROR;

    public static final Predicate<Boolean> FILTER_TRUE = value -> value;

    public static <T> Consumer<T> doNothing() {
        return value -> { };
    }

    /**
     * Disposes the disposable, if there is one and it is not disposed yet.
     */
    public static void dispose(Disposable disposable) {
        // Skipping null and already disposed values makes repeated calls harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
