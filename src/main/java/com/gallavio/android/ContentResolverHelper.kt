/*
 * Declares the media and URI operations the app performs through Android's ContentResolver:
 * querying pictures and videos, checking a URI's type, reading name, size, date and existence,
 * opening streams, querying and deleting. Callers depend on this interface, and the companion's
 * factory builds the default ContentResolverHelperImpl from a Context.
 */
package com.gallavio.android

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.gallavio.media.model.Item

import java.io.InputStream

interface ContentResolverHelper {
    /**
     * Cursor results are nullable, and any non-null Cursor returned holds resources the caller
     * must close.
     */
    fun getNewPictures(projection: Array<String>, from: Long): Cursor?
    fun getAllPictures(projection: Array<String>): Cursor?
    fun getNewVideos(projection: Array<String>, from: Long): Cursor?
    fun getAllVideos(projection: Array<String>): Cursor?
    fun isPicture(uri: Uri): Boolean
    fun isVideo(uri: Uri): Boolean
    /**
     * Returns null when no Item can be built for the given URI and media type.
     */
    fun createItem(uri: Uri, mediaType: Item.MediaType): Item?
    fun openStreamFromUri(uri: Uri): InputStream?
    fun getName(uri: Uri): String
    fun getSize(uri: Uri): Long?
    fun getCreationDate(uri: Uri): Long
    fun getStreamSize(uri: Uri): Long
    fun exists(uri: Uri): Boolean
    fun query(uri: Uri, projection: Array<String>): Cursor?
    fun getInnerContentResolver(): ContentResolver
    /**
     * Returns an Int count, as ContentResolver.delete does for rows removed.
     */
    fun delete(uri: Uri): Int

    companion object {
        /**
         * Each call constructs a new implementation instance around the given context.
         */
        fun getDefaultImplementation(context: Context): ContentResolverHelper = ContentResolverHelperImpl(context)
    }
}
