package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

/**
 * Gson writes this as {"name": "...", "parentid": n}.
 */
data class CreateFolderRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("parentid")
    val parentId: Long
)
