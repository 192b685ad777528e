/*
 * Gson-serialized body for the timeline call, mapping each property to a JSON key of the same
 * name.
 */
package com.gallavio.media.sapi

import com.google.gson.annotations.SerializedName

data class TimelineRequest(
    @SerializedName("granularity")
    var granularity :String,
    @SerializedName("source")
    var source :String,
    @SerializedName("types")
    var types : List<String>,
)
