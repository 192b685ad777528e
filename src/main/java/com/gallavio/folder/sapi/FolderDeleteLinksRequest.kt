/*
 * Gson request body listing the folders whose share links should be deleted.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class FolderDeleteLinksRequest(
    @SerializedName("folderids")
    val folderids: List<Long>,
)
