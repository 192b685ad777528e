/*
 * Gson maps the JSON "periods" array here; periods may be null.
 */
package com.gallavio.media.sapi

import com.gallavio.media.model.Period
import com.google.gson.annotations.SerializedName

data class TimelineResponse(
    @SerializedName("periods")
    val periods: List<Period>? = null,
)
