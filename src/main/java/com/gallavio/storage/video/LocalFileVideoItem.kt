/*
 * Represents a local video file: the media type is set at construction, while duration and
 * creation date are read lazily on first use, and fillTuple appends the duration after the base
 * fields.
 */
package com.gallavio.storage.video

import com.gallavio.storage.Tuple
import com.gallavio.storage.LocalFileItem
import java.io.File

class LocalFileVideoItem(
  file: File,
  private val durationProvider: VideoDurationProvider
) : LocalFileItem(file), VideoDurationItem {

  private val mediaType = loadMediaType()
  override val duration: Long? by lazy { durationProvider.getDuration(file) }
  private val creationDate by lazy { readCreationDate() }

  override fun fillTuple(tuple: Tuple, full: Boolean) {
    super.fillTuple(tuple, full)
    addDurationTo(tuple, full)
  }

  override fun getMediaType(): String? {
    return mediaType
  }

  override fun getCreationTimestamp(): Long {
    return creationDate
  }
}
