package com.gallavio.sapi.utils

/**
 * A list that also carries the paging cursor of the SAPI answer it came from. hasCursor tells
 * that a next page can be asked for with cursor.
 */
class CursorListDecorator<T>(
    private val list: List<T>,
    val cursor: String? = null
) : List<T> by list {

    val hasCursor: Boolean
        get() = cursor != null
}
