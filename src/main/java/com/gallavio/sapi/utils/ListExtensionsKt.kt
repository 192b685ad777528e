@file:JvmName("ListExtensionsKt")

package com.gallavio.sapi.utils

/**
 * Check if `[List]` has a cursor
 */
fun <T> List<T>.hasCursor(): Boolean = if (this is CursorListDecorator<*>) hasCursor else false

/**
 * Returns [T] cursor if exists, null otherwise
 */
fun <T> List<T>.cursor(): String? = if (this is CursorListDecorator<*>) cursor else null

/**
 * Returns a list containing all elements of the original list and then all elements of the given [elements] collection.
 * Preserves the cursor from the [elements] list.
 */
infix fun <T> List<T>.plusWithCursor(elements: List<T>): List<T> = CursorListDecorator(this + elements, elements.cursor())

/**
 * Return a list containing all elements of the original list except for the specified element.
 */
infix fun <T> List<T>.minusWithCursor(elementToRemove: T): List<T> = CursorListDecorator(this - elementToRemove, cursor())

/**
 * Returns a list containing the results of applying the given [transform] function to each element in the original collection
 * and copying the cursor from the original list to the new one.
 */
fun <T, R> List<T>.mapWithCursor(transform: (T) -> R): List<R> = mapWithCursor(transform, cursor())

/**
 * The result always carries the given cursor, even when it is null, and replaces the receiver's
 * own. The one-argument overload passes the receiver's cursor.
 */
fun <T, R> List<T>.mapWithCursor(transform: (T) -> R, cursor: String?): List<R> = CursorListDecorator(map(transform), cursor)
