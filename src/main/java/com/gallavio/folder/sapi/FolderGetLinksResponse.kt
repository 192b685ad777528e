/*
 * Gson reads a page of folder links into this class, and createCursorList wraps those links in a
 * CursorListDecorator list.
 */
package com.gallavio.folder.sapi

import com.gallavio.sapi.utils.CursorListDecorator
import com.google.gson.annotations.SerializedName

data class FolderGetLinksResponse(
    @SerializedName("links")
    val links: List<FolderLink>,
    @SerializedName("cursor")
    val cursor: String? = null
) {
    fun createCursorList(): List<FolderLink> {
        // When there is no cursor, the one-argument constructor is used instead of passing null.
        return if (cursor != null) {
            CursorListDecorator(links, cursor)
        } else {
            CursorListDecorator(links)
        }
    }
}
