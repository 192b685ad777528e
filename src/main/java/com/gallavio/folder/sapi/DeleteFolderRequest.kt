package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

/**
 * Gson writes this as {"ids": [...]}.
 */
data class DeleteFolderRequest(
    @SerializedName("ids")
    val ids: List<Long>
)
