/*
 * Makes Kotlin's chunked callable statically from Java, where the last chunk may be shorter.
 */
package com.gallavio.util

class ListUtils {
    companion object {
        @JvmStatic
        fun <T> chunked(list: List<T>, size: Int): List<List<T>> = list.chunked(size)
    }
}
