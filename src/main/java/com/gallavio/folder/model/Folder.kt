package com.gallavio.folder.model

import com.google.gson.annotations.SerializedName

/**
 * A folder of the user's cloud tree, as SAPI lists it. The root folder has no parent id; shared
 * tells that a link to the folder exists.
 */
data class Folder(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("parentid")
    val parentId: Long?,
    @SerializedName("shared")
    val shared: Boolean
)
