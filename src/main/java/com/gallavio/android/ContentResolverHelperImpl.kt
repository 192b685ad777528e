/*
 * Wraps the application's content resolver to list MediaStore images and videos, all of them or
 * only those added after a time, and to learn a content Uri's type, name, size and date. Single
 * values are read through queryFirst, which turns an empty cursor or any exception into null.
 * Callers then fall back: getName to the Uri's last path segment or an empty string,
 * getCreationDate from DATE_TAKEN to DATE_ADDED, and getStreamSize from the provider's size to
 * counting bytes.
 */
package com.gallavio.android

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns

import com.gallavio.media.model.Item

import java.io.InputStream

/**
 * MediaStore queries and content Uri facts through the context's content resolver.
 */
class ContentResolverHelperImpl(context: Context) : ContentResolverHelper {

    /**
     * Taken from the application context, so the context passed in is not itself held.
     */
    private val contentResolver: ContentResolver = context.applicationContext.contentResolver

    override fun getNewPictures(projection: Array<String>, from: Long): Cursor? =
            queryAddedAfter(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, from)

    override fun getAllPictures(projection: Array<String>): Cursor? =
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection)

    override fun getNewVideos(projection: Array<String>, from: Long): Cursor? =
            queryAddedAfter(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, from)

    override fun getAllVideos(projection: Array<String>): Cursor? =
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection)

    /**
     * A null type, as for a Uri the resolver does not know, counts as neither picture nor video.
     */
    override fun isPicture(uri: Uri): Boolean = getType(uri)?.startsWith("image/") ?: false

    override fun isVideo(uri: Uri): Boolean = getType(uri)?.startsWith("video/") ?: false

    override fun createItem(uri: Uri, mediaType: Item.MediaType): Item? {
        if (!exists(uri)) {
            return null
        }
        // A Uri whose last segment is not a number gives null instead of an item.
        val id = try {
            ContentUris.parseId(uri)
        } catch (e: NumberFormatException) {
            return null
        }
        return Item(id, null, getName(uri), mediaType)
    }

    override fun openStreamFromUri(uri: Uri): InputStream? = contentResolver.openInputStream(uri)

    override fun getName(uri: Uri): String =
            queryFirst(uri, OpenableColumns.DISPLAY_NAME) { it.getString(0) } ?: uri.lastPathSegment ?: ""

    override fun getSize(uri: Uri): Long? =
            queryFirst(uri, OpenableColumns.SIZE) { if (it.isNull(0)) null else it.getLong(0) }

    /**
     * DATE_TAKEN in milliseconds when the provider has it, else DATE_ADDED (seconds) in
     * milliseconds, else 0.
     */
    override fun getCreationDate(uri: Uri): Long {
        val taken = queryFirst(uri, MediaStore.MediaColumns.DATE_TAKEN) { if (it.isNull(0)) null else it.getLong(0) }
        if (taken != null && taken > 0) {
            return taken
        }
        val added = queryFirst(uri, MediaStore.MediaColumns.DATE_ADDED) { if (it.isNull(0)) null else it.getLong(0) }
        // DATE_ADDED is in seconds: 1000 gives 1000000 ms; a DATE_TAKEN of 0 or less falls through
        // to this branch.
        return if (added != null) added * 1000 else 0L
    }

    override fun getStreamSize(uri: Uri): Long {
        // Uses the provider's size when known; otherwise the stream is read to its end in
        // 8192-byte chunks and the bytes are counted, giving 0 when no stream opens.
        getSize(uri)?.let { return it }
        var size = 0L
        openStreamFromUri(uri)?.use { stream ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                size += read
            }
        }
        return size
    }

    override fun exists(uri: Uri): Boolean {
        return try {
            // A Uri exists only if the query returns at least one row; a null cursor or any
            // exception counts as missing.
            contentResolver.query(uri, null, null, null, null)?.use { it.count > 0 } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun query(uri: Uri, projection: Array<String>): Cursor? =
            contentResolver.query(uri, projection, null, null, null)

    override fun getInnerContentResolver(): ContentResolver = contentResolver

    override fun delete(uri: Uri): Int = contentResolver.delete(uri, null, null)

    private fun getType(uri: Uri): String? = contentResolver.getType(uri)

    /**
     * DATE_ADDED is in seconds; from is in milliseconds.
     */
    private fun queryAddedAfter(uri: Uri, projection: Array<String>, from: Long): Cursor? =
            contentResolver.query(uri, projection, MediaStore.MediaColumns.DATE_ADDED + " > ?",
                    arrayOf((from / 1000).toString()), null)

    private fun <T> queryFirst(uri: Uri, column: String, read: (Cursor) -> T?): T? {
        return try {
            contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                // Only the first row is read, and read may itself return null, as for a NULL size.
                if (it.moveToFirst()) read(it) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
