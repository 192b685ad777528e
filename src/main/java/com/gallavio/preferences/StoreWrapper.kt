/*
 * Thin facade over a Store in which set forwards writes, while the private reified helpers pass
 * T::class.java so that reads need no explicit Class argument.
 */
package com.gallavio.preferences

import com.gallavio.util.toNullable

import io.reactivex.Maybe

@Suppress("CodeSmellDetection")
class StoreWrapper(val store: Store) {

    fun <T> set(key: String, value: T) {
        store.put(key, value)
    }

    private inline operator fun <reified T> get(key: String) = store.getOptional<T>(key, T::class.java).toNullable()

    private inline fun <reified T : Any> getMaybe(key: String): Maybe<T> = store.get(key, T::class.java)

    private inline fun <reified T> getDefault(key: String, defaultVal: T) = store.get(key, T::class.java, defaultVal)
}
