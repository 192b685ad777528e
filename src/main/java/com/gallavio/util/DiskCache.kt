/*
 * Keeps bitmaps in a DiskLruCache under the app's cache directory, storing each one as a JPEG
 * entry keyed by md5 of the caller's key. A write goes putBitmap, then bitmapToBytes, then
 * putStream, which copies the bytes into an editor and commits. A read decodes the entry's single
 * stream. The cache handle is opened at construction and replaced by clear, which deletes the
 * cache and reopens it.
 */
package com.gallavio.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jakewharton.disklrucache.DiskLruCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException

class DiskCache(val context: Context) : IDiskCache {

    companion object {
        var APP_VERSION = 1
            private set
        /**
         * Byte limit passed to DiskLruCache.open; beyond it the library evicts the least recently
         * used entries.
         */
        val MAX_SIZE = megabytesToBytes(100)
        var CACHE_DIRECTORY_NAME = "DiskCache"
            private set
        val BITMAP_COMPRESSION = Bitmap.CompressFormat.JPEG
        const val BITMAP_COMPRESSION_QUALITY = 95
    }

    private var diskCache: DiskLruCache = initialize()

    private fun getDiskCacheDir(context: Context): File {
        val cachePath = context.cacheDir.path + File.separator + CACHE_DIRECTORY_NAME
        return File(cachePath)
    }

    private fun initialize(): DiskLruCache {
        // A value count of 1 gives each entry one stream, index 0, which both getInputStream and
        // putStream use.
        return DiskLruCache.open(getDiskCacheDir(context), APP_VERSION, 1, MAX_SIZE)
    }

    override fun clear() {
        // delete closes the cache and removes its files, so the handle must be reopened before any
        // further call.
        diskCache.delete()
        diskCache = initialize()
    }

    private fun getInputStream(key: String): InputStream? {
        return diskCache[md5(key)]?.getInputStream(0)
    }

    // Entries are stored under the hashed key
    @Throws(IOException::class)
    override fun remove(key: String):Boolean =
        diskCache.remove(md5(key))

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun getBitmap(key: String): Bitmap? {
        return getInputStream(key)?.use {
            BitmapFactory.decodeStream(it)
        }
    }

    override fun putBitmap(key: String, bitmap: Bitmap) {
        // The copy is converted to RGB_565 without alpha before JPEG encoding, leaving the
        // caller's bitmap as it was.
        bitmap
            .copy(Bitmap.Config.RGB_565, false)
            .let { bitmapToBytes(it) }
            .also { putStream(key, ByteArrayInputStream(it)) }
    }

    private fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        return ByteArrayOutputStream().let {
            bitmap.compress(
                BITMAP_COMPRESSION,
                BITMAP_COMPRESSION_QUALITY,
                it
            )
            it.toByteArray()
        }
    }

    private fun putStream(key: String, inputStream: InputStream) {
        diskCache
            .run {
                // edit returns null while another edit of the same entry is open, and then nothing
                // is written.
                edit(md5(key))
            }
            ?.run {
                try {
                    val outputStream = newOutputStream(0)
                    inputStream
                        .use { input ->
                            outputStream.use { output ->
                                input.copyTo(output)
                            }
                            commit()
                        }
                } catch (e: Exception) {
                    // A failure while copying or committing abandons the edit so no partial entry
                    // is kept, and the exception is swallowed.
                    abort()
                }
            }
    }

}
