/*
 * Gson model wrapping the "sets" array of shared-via-link item groups.
 */
package com.gallavio.media.sapi

import com.google.gson.annotations.SerializedName

data class GetItemsSharedViaLinkSetWrapper(
    @SerializedName("sets")
    val sets: List<GetItemsSharedViaLinkWrapper>,
)
