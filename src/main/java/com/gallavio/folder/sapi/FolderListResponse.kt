package com.gallavio.folder.sapi

import com.gallavio.folder.model.Folder
import com.google.gson.annotations.SerializedName

/**
 * The data of the folder listings: {"folders": [...]}.
 */
data class FolderListResponse(
    @SerializedName("folders")
    val folders: List<Folder>
)
