/*
 * Gson model pairing a shared link's "id", read as linkId, with its items.
 */
package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.google.gson.annotations.SerializedName

data class GetItemsSharedViaLinkWrapper(
    @SerializedName("id")
    val linkId: Long,
    @SerializedName("items")
    val items: List<Item>
)
