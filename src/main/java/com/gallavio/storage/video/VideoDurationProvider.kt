package com.gallavio.storage.video

import android.net.Uri
import java.io.File

/**
 * Reads a local video's duration in milliseconds; null when it can't be read.
 */
interface VideoDurationProvider {
    fun getDuration(uri: Uri): Long?

    fun getDuration(file: File): Long?
}
