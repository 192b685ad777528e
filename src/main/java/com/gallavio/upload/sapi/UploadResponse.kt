package com.gallavio.upload.sapi

import com.gallavio.sapi.ErrorWrapper
import com.google.gson.annotations.SerializedName

/**
 * Data transfer object used to deserialize responses of upload
 * requests.
 */
data class UploadResponse(

    @SerializedName("error")
    val error: ErrorWrapper? = null,

    @SerializedName("status")
    val itemStatus: String,

    @SerializedName("etag")
    val eTag: String,

    @SerializedName("lastupdate")
    val lastUpdate: Long
)
