package com.gallavio.util

import io.reactivex.Flowable

/**
 * Runs [blockingFunction] on this flowable with any error
 * replaced by [onErrorValue], then throws again the caught
 * error, if there was one.
 */
fun <T> Flowable<T>.blockingWithThrowException(
    onErrorValue: T,
    blockingFunction: Flowable<T>.() -> T
): T {
    // Captures the error so the blocking call returns normally, then rethrows the original
    // throwable afterwards.
    var onErrorException: Throwable? = null
    return this
        .onErrorReturn { throwable ->
            onErrorException = throwable
            onErrorValue
        }
        .run(blockingFunction)
        .also {
            // When an error was captured, the result of blockingFunction is discarded.
            onErrorException?.let { throwable ->
                throw throwable
            }
        }
}
