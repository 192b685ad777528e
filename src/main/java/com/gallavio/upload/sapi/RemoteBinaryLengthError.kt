package com.gallavio.upload.sapi

import com.gallavio.sapi.ErrorWrapper
import com.google.gson.annotations.SerializedName

/**
 * Data transfer object used to deserialize an error response that occurs during the getRemoteBinaryLength method call.
 */
data class RemoteBinaryLengthError(

    @SerializedName("error")
    val error: ErrorWrapper? = null
)
