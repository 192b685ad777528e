/*
 * Same link request body as CreateLinkToFolderRequest, except that notifyused defaults to false
 * and subfolderaccess to true. When FolderClient.createLink builds it with folderid alone, those
 * two values are therefore still set.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class CreateLinkToFolderRequestBackCompat(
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
    val notifyused: Boolean? = false,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("subfolderaccess")
    val subfolderaccess: Boolean? = true
)
