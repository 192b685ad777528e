package com.gallavio.trash.model

import com.google.gson.annotations.SerializedName

/**
 * The data of the older per-media-type trash count answer: how many items of one media type the
 * trash holds.
 */
data class TrashMediaTypeItemsCount(
    @SerializedName("count")
    val count: Int
)
