package com.gallavio.util;

import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

/**
 * Transformers that log what goes through an Rx chain, leaving the chain unchanged.
 */
public class RxLog {

    private static final String TAG_LOG = "RxLog";

    /**
     * Logs each item, its error and its completion, prefixed with the given text.
     */
    public static <T> ObservableTransformer<T, T> log(String prefix) {
        return upstream -> upstream
                .doOnNext(item -> Log.debug(TAG_LOG, () -> prefix + "onNext: " + item))
                .doOnError(throwable -> Log.error(TAG_LOG, prefix + "onError", throwable))
                .doOnComplete(() -> Log.debug(TAG_LOG, () -> prefix + "onComplete"));
    }

    public static <T> ObservableTransformer<T, T> error(String tag) {
        return upstream -> upstream.doOnError(throwable -> Log.error(tag, "Error", throwable));
    }

    public static <T> SingleTransformer<T, T> singleError(String tag) {
        return upstream -> upstream.doOnError(throwable -> Log.error(tag, "Error", throwable));
    }

    public static <T> MaybeTransformer<T, T> maybeError(String tag, String message) {
        return upstream -> upstream.doOnError(throwable -> Log.error(tag, message, throwable));
    }
}
