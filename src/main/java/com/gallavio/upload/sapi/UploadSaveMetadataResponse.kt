/*
 * Carries a JSON reply's error, success, id and status fields, which Gson fills through the
 * serialized names; only error may be null.
 */
package com.gallavio.upload.sapi

import com.gallavio.sapi.ErrorWrapper
import com.google.gson.annotations.SerializedName

data class UploadSaveMetadataResponse(
    @SerializedName("error")
    val error: ErrorWrapper? = null,
    @SerializedName("success")
    val success: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("status")
    val status: String,
)
