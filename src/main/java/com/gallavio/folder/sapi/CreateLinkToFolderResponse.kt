/*
 * Gson-parsed reply to link creation, holding the link id, a success field and the link url.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class CreateLinkToFolderResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("success")
    val success: String,
    @SerializedName("url")
    val url: String
)
