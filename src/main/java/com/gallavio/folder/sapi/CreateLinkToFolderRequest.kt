/*
 * Gson request body for creating a share link to a folder. Only folderid is required, and every
 * other link option defaults to null. shareLink sets folderid alone, while
 * shareLinkWithPermissions also fills allowchanges, expires and password.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class CreateLinkToFolderRequest(
    @SerializedName("allowchanges")
    val allowchanges: Boolean? = null,
    @SerializedName("expires")
    val expires: Long? = null,
    @SerializedName("folderid")
    val folderid: Long,
    @SerializedName("maxusages")
    val maxusages: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("notifyused")
    val notifyused: Boolean? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("subfolderaccess")
    val subfolderaccess: Boolean? = null
)
