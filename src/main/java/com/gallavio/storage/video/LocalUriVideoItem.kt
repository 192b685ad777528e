/*
 * Represents a video reached through a content URI, shaped like the file variant. The duration
 * comes from the provider and the creation date from the resolver helper.
 */
package com.gallavio.storage.video

import android.net.Uri
import com.gallavio.android.ContentResolverHelper
import com.gallavio.storage.Tuple
import com.gallavio.storage.LocalUriItem

class LocalUriVideoItem(
  uri: Uri,
  helper: ContentResolverHelper,
  private val durationProvider: VideoDurationProvider
) : LocalUriItem(uri, helper), VideoDurationItem {

  private val mediaType = loadMediaType()
  /**
   * Kotlin lazy also caches a null result, so a duration lookup that fails is not retried on later
   * reads.
   */
  override val duration: Long? by lazy { durationProvider.getDuration(uri) }
  private val creationDate by lazy { helper.getCreationDate(uri) }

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
