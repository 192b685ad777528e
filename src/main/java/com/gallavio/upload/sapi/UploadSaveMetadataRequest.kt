package com.gallavio.upload.sapi

import com.gallavio.upload.model.ClientProperty
import com.google.gson.annotations.SerializedName

/**
 * Data transfer object used to serialize requests to save item metadata.
 */
data class UploadSaveMetadataRequest(

    @SerializedName("name")
    val name: String,

    @SerializedName("creationdate")
    val creationDate: String,

    @SerializedName("modificationdate")
    val modificationDate: String,

    @SerializedName("contenttype")
    val contentType: String,

    @SerializedName("size")
    val size: Long,

    @SerializedName("clientproperties")
    val clientProperties: List<ClientProperty>,

    @SerializedName("folderid")
    val folderId: Long,

    @SerializedName("favorite")
    val favorite: Boolean,

    @SerializedName("id")
    val guid: Long?,
)
