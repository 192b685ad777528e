package com.gallavio.mediasharedlinks.sapi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.utils.CursorListDecorator
import com.google.gson.annotations.SerializedName

/**
 * The data of the media links page: {"links": [...], "cursor": "..."}; a cursor tells that more
 * links can be asked for.
 */
data class MediaLinksResponse(
    @SerializedName("links")
    val links: List<MediaSharedLink>,
    @SerializedName("cursor")
    val cursor: String? = null
) {
    fun createCursorList(): List<MediaSharedLink> = CursorListDecorator(links, cursor)
}
