package com.gallavio.media.model

import com.google.gson.annotations.SerializedName

/**
 * A picture stored in the cloud, as the SAPI picture list gives it: its id, name, size in bytes,
 * download url and creation date (ms).
 */
data class Picture(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("size")
    val size: Long,
    @SerializedName("url")
    val url: String?,
    @SerializedName("creationdate")
    val creationDate: Long
)
