package com.gallavio.trash.model

import com.google.gson.annotations.SerializedName

/**
 * The data of the trash count answer: how many items the trash holds, all media types together.
 */
data class TrashItemsCount(
    @SerializedName("count")
    val totalItemsCount: Int
)
