package com.gallavio.util

import com.gallavio.functional.Optional

/**
 * Converts a nullable value to its [Optional] equivalent
 */
fun<T> T?.toOptional(): Optional<T> =
    Optional.ofNullable(this)

/**
 * Converts an [Optional] to its nullable equivalent
 */
fun<T> Optional<T>.toNullable(): T? =
    this.orElse(null)
