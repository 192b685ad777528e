/*
 * Gson request body naming the item ids to add into one folder.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class AddToFolderRequest(
    @SerializedName("items")
    val itemIds: List<Long>,
    @SerializedName("folderid")
    val folderId: Long,
)
