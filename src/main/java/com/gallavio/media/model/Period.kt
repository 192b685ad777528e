package com.gallavio.media.model

import com.google.gson.annotations.SerializedName

/**
 * One group of the SAPI timeline: the period it covers (e.g. a year for the "yearly"
 * granularity), its first and last dates (ms), and the number and ids of its items.
 */
data class Period(
    @SerializedName("period")
    val period: String?,
    @SerializedName("start")
    val start: Long,
    @SerializedName("end")
    val end: Long,
    @SerializedName("count")
    val count: Int,
    @SerializedName("ids")
    val ids: List<Long>?
)
