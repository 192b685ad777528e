package com.gallavio.mediasharedlinks.sapi

import com.google.gson.annotations.SerializedName

/**
 * Serialized as {"linkids": [...]}, one or more link ids per call.
 */
data class DeleteMediaLinksRequest(
    @SerializedName("linkids")
    val linkIds: List<Long>
)
