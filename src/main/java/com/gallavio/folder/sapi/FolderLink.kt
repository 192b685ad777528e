/*
 * Models one folder link as read by Gson, with each property filled from the JSON key named in its
 * @SerializedName annotation.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

/**
 * password is a Boolean, so a link records only whether a password is set, not the password
 * itself; counts are Int, and times and ids are Long.
 */
data class FolderLink(
    @SerializedName("allowchanges")
    val allowchanges: Boolean,
    @SerializedName("createddate")
    val createddate: Long,
    @SerializedName("expires")
    val expires: Long,
    @SerializedName("folderid")
    val folderid: Long,
    @SerializedName("id")
    val id: Long,
    @SerializedName("lastupdate")
    val lastupdate: Long,
    @SerializedName("maxusages")
    val maxusages: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("notifyused")
    val notifyused: Boolean,
    @SerializedName("password")
    val password: Boolean,
    @SerializedName("subfolderaccess")
    val subfolderaccess: Boolean,
    @SerializedName("url")
    val url: String,
    @SerializedName("usages")
    val usages: Int
)
