/*
 * Gson model for one change entry that carries its "type" string.
 */
package com.gallavio.profile.sapi

import com.google.gson.annotations.SerializedName

data class SingleTypeChanges(
    @SerializedName("type")
    val type: String
)
