package com.gallavio.upload.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of an item's "clientproperties": a name and its value.
 */
data class ClientProperty(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
