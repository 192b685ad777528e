/*
 * Copies each Bundle key to its value's toString(), so a null value becomes "null".
 */
@file:JvmName("BundleUtilsKt")

package com.gallavio.util

import android.os.Bundle

fun Bundle.toStringMap(): Map<String, String> {
    return this.keySet().map { it to this.get(it).toString() }.toMap()
}
