package com.gallavio.mediasharedlinks.ui

import com.gallavio.mediasharedlinks.model.MediaSharedLink

/**
 * Told when a link row is tapped, with the date text the row shows.
 */
interface MediaSharedLinkClickCallback {
    fun handleClick(mediaSharedLink: MediaSharedLink, dateRangeText: String)
}
