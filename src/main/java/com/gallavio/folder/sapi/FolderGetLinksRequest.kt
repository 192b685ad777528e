/*
 * Gson request body for paging through folder links: the folder ids, a page limit and an optional
 * cursor.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class FolderGetLinksRequest(
    @SerializedName("folderids")
    val folderids: List<Long>,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("cursor")
    val cursor: String?,
)
