/*
 * Persists any value as a JSON string through two abstract string hooks, and reads it back in
 * several styles: with a default, as an Optional, as a Maybe on the io scheduler, or as a live
 * Observable. Each successful put also pushes the key and raw value onto one shared
 * PublishSubject, which getObservable filters by key so subscribers see later writes without
 * rereading storage.
 */
package com.gallavio.preferences

import com.gallavio.functional.Optional
import com.gallavio.json.JsonParser
import com.gallavio.json.JsonParserImpl
import com.gallavio.util.JavaUtils
import com.gallavio.util.OptionalUtils
import com.gallavio.util.Pair
import com.gallavio.util.StringUtil

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.reflect.Type

abstract class Store {

    private val parser: JsonParser = JsonParserImpl.newInstance

    /**
     * Emits only to current subscribers and replays nothing, so an observer sees only writes made
     * after it subscribed.
     */
    private val publishSubject: PublishSubject<Pair<String, Any?>> = PublishSubject.create()

    fun <T> put(key: String, value: T) {
        val content = parser.toJson(value)
        // If toJson returns null, nothing is stored and no update is published.
        content?.let {
            storeStringValue(key, it)
            publishSubject.onNext(Pair(key, value))
        }
    }

    /**
     * Gets a value even if the Store is empty, providing the [defaultValue] to fallback to
     */
    operator fun <T> get(key: String, type: Type, defaultValue: T): T {
        JavaUtils.requireNotNull(defaultValue, "Store.get method called with null defaultValue")
        return getOptional<T>(key, type).orElse(defaultValue)
    }

    /**
     * Gets a value as an Optional, leaving the unwrapping logic to the caller
     */
    fun <T> getOptional(key: String, type: Type): Optional<T> {
        // Null and empty strings both count as absent, and so does JSON that parses to null.
        val tmpSerializedValue = retrieveStringValue(key)
        return if (StringUtil.isNotNullNorEmpty(tmpSerializedValue)) {
            val deserialized: T? = parser.fromJson(tmpSerializedValue.toString(), type)
            if (deserialized == null) Optional.empty<T>() else Optional.of(deserialized)
        } else {
            Optional.empty<T>()
        }
    }

    /**
     * Forwards the Class as a Type, which selects get(key, type) and so returns a Maybe rather
     * than a plain value.
     */
    operator fun <T : Any> get(key: String, clazz: Class<T>) = get<T>(key, clazz as Type)

    /**
     * Gets a value and returns a [Maybe]
     */
    fun <T> get(key: String, type: Type): Maybe<T> {
        return Maybe.fromCallable { OptionalUtils.toNullable(getOptional<T>(key, type)) }
            .subscribeOn(Schedulers.io())
    }

    fun <T> getObservable(key: String, clazz: Class<T>, defaultValue: T): Observable<T> {
        // publish shares a single subscription to the updates, so the stored value is emitted only
        // until the first update arrives and then only updates flow. distinctUntilChanged drops
        // consecutive repeats: with 3 stored, put 3 then put 5 gives 3, 5.
        return this.getUpdates<T>(key)
            .publish { updates ->
                Observable.merge(getInitialValue(key, clazz, defaultValue).takeUntil(updates), updates)
            }
            .distinctUntilChanged()
    }

    private fun <T> getInitialValue(key: String, clazz: Class<T>, defaultValue: T): Observable<T> {
        // An empty Maybe, meaning the key is absent or unparseable, becomes defaultValue.
        return get<T>(key, clazz).toSingle(defaultValue).toObservable()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> getUpdates(key: String): Observable<T> {
        // Keeps only writes to this key and casts the raw value from put to T without checking.
        return publishSubject
            .filter { pair -> pair.left == key }
            .map { pair -> pair.right as T }
    }

    protected abstract fun storeStringValue(key: String, value: String)
    protected abstract fun retrieveStringValue(key: String): String?

    abstract fun reset()
}
