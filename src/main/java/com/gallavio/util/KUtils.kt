/*
 * Extension helpers that turn empty lists into null and back, copy lists, fail an Observable on a
 * predicate, and fall back to a default value on any thrown error.
 */
package com.gallavio.util

import io.reactivex.Observable

fun<T> List<T>.nullIfEmpty(): List<T>? =
    if (this.isEmpty()) null
    else this

fun<T> List<T>?.emptyIfNull():List<T> =
    this.let { value ->
        value ?: emptyList()
    }

fun<T> List<T>.toArrayList(): ArrayList<T> =
    ArrayList(this)

fun<T> Observable<T>.throwIf(
    predicate: (T) -> Boolean,
    throwableGenerator : (T)-> Throwable = {Exception("Predicate had success for ${it.toString()}")}
): Observable<T> =
    map {
        if (predicate(it))
            // Throwing inside map makes RxJava emit the error downstream and end the stream.
            throw throwableGenerator(it)
        else
            it
    }

fun <R> defaultIfException(default: R, block: () -> R): R {
    return try {
        block.invoke()
    } catch (e: Throwable) {
        default
    }
}
