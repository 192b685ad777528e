/*
 * Column-name accessors for Tuple fields: each call resolves the name to its index with
 * getColIndexOrThrow, then reads or writes the field at that index.
 */
package com.gallavio.util

import com.gallavio.storage.Tuple

/**
 * Field access by column name.
 */
fun Tuple.getString(column: String): String? = getStringField(getColIndexOrThrow(column))

fun Tuple.setString(column: String, value: String?) = setField(getColIndexOrThrow(column), value)

fun Tuple.getLong(column: String): Long = getLongField(getColIndexOrThrow(column))

fun Tuple.setLong(column: String, value: Long) = setField(getColIndexOrThrow(column), value)
