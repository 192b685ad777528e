package com.gallavio.util

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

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

fun <T> observableOf(vararg items: T): Observable<T> = Observable.fromArray(*items)

/**
 * Disposes this disposable, if there is one and it is not disposed yet.
 */
fun Disposable?.safeDispose() {
    if (this != null && !isDisposed) dispose()
}

/**
 * Subscribes with [onSuccess]; an error is logged.
 */
fun <T> Single<T>.safeSubscribe(onSuccess: (T) -> Unit = {}): Disposable =
    subscribe({ onSuccess(it) }, RXUtils.LOG_ERROR)

/**
 * Subscribes with [onComplete]; an error is logged.
 */
fun Completable.safeSubscribe(onComplete: () -> Unit = {}): Disposable =
    subscribe({ onComplete() }, RXUtils.LOG_ERROR)

/**
 * An error consumer that logs the error under the class name of the caller.
 */
fun Any.logError(): Consumer<Throwable> =
    Consumer { Log.error(this.javaClass.simpleName, "Error in Rx chain", it) }
