package com.gallavio.mediasharedlinks.model

import com.gallavio.media.model.Item
import com.google.gson.annotations.SerializedName

/**
 * A link through which the user shared some items: its id and address, how many items it holds,
 * the dates of its oldest and newest item (milliseconds) and the item shown as its cover.
 */
data class MediaSharedLink(
    @SerializedName("id")
    val linkId: Long,
    @SerializedName("url")
    val url: String,
    @SerializedName("itemscount")
    val itemsCount: Int,
    @SerializedName("itemsdatefrom")
    val itemsDateFrom: Long,
    @SerializedName("itemsdateto")
    val itemsDateTo: Long,
    @SerializedName("cover")
    val cover: Cover
) {
    /**
     * The item a link shows as its picture.
     */
    data class Cover(
        @SerializedName("itemid")
        val itemId: Long,
        @SerializedName("name")
        val itemName: String?,
        @SerializedName("mediatype")
        val itemMediaType: Item.MediaType
    )
}
