/*
 * A string-keyed bitmap store with read, write, single-entry removal and full clearing, where
 * getBitmap yields null when nothing is found.
 */
package com.gallavio.util

import android.graphics.Bitmap
import java.io.IOException
import java.security.NoSuchAlgorithmException

interface IDiskCache {
    fun clear()
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun getBitmap(key: String): Bitmap?
    fun putBitmap(key: String, bitmap: Bitmap)
    @Throws(IOException::class)
    fun remove(key: String): Boolean
}
