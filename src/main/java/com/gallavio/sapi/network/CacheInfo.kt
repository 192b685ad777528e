/*
 * Pairs a cache directory File with a Long cache size.
 */
package com.gallavio.sapi.network

import java.io.File

data class CacheInfo(
    val cacheDir: File,
    val cacheSize: Long
)
