/*
 * A property delegate that reads and writes one key in the Controller's store, and reads a missing
 * value as null.
 */
package com.gallavio.util

import com.gallavio.client.controller.Controller
import kotlin.reflect.KProperty

typealias StoreKey = String

class StoreProperty(val key: StoreKey) {
    inline operator fun <reified T : Any> getValue(thisRef: Any?, prop: KProperty<*>): T? {
        return Controller.getInstance().store.getOptional<T>(key, T::class.java).orElse(null)
    }

    inline operator fun <reified T> setValue(thisRef: Any?, prop: KProperty<*>, value: T?) {
        Controller.getInstance().store.put(key, value)
    }
}
