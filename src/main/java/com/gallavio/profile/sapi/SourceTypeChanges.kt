/*
 * Gson-mapped lists of Long ids under the keys N, U and D, named new, updated and deleted; any
 * list may be null.
 */
package com.gallavio.profile.sapi

import com.google.gson.annotations.SerializedName

data class SourceTypeChanges(
        @SerializedName("N") val new: List<Long>? = null,
        @SerializedName("U") val updated: List<Long>? = null,
        @SerializedName("D") val deleted: List<Long>? = null
)
