package com.gallavio.media.model

import com.google.gson.annotations.SerializedName

/**
 * A media item stored in the cloud, as SAPI lists it: its id, version tag, name and media type.
 */
open class Item(
    @SerializedName("id")
    val guid: Long,
    @SerializedName("etag")
    val etag: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("mediatype")
    val mediatype: MediaType
) {
    enum class MediaType(val value: String) {
        @SerializedName("picture")
        Picture("picture"),
        @SerializedName("video")
        Video("video"),
        @SerializedName("file")
        File("file"),
        @SerializedName("audio")
        Music("audio")
    }
}
