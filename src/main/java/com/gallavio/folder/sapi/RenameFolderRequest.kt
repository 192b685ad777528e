package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

/**
 * Gson writes this as {"id": n, "name": "..."}.
 */
data class RenameFolderRequest(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String
)
