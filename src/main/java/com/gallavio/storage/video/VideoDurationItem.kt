package com.gallavio.storage.video

import com.gallavio.storage.Tuple
import com.gallavio.util.TupleUtils

/**
 * Interface for video items that have a duration.
 * This interface adds the duration property to a video item and provides the "video" media type.
 */
interface VideoDurationItem {
  /**
   * @return the duration of the video, or null if
   * the duration can't be retrieved
   */
  val duration: Long?

  fun addDurationTo(tuple: Tuple, full: Boolean) {
    // A null duration leaves the tuple without a "duration" entry rather than writing a
    // placeholder value.
    duration?.let {
      TupleUtils.putLong(tuple, "duration", it)
    }
  }

  fun loadMediaType(): String {
    return "video"
  }
}
