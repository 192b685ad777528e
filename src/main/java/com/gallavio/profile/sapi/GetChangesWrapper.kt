/*
 * Gson model for a changes payload that holds an optional SourceTypeChanges per content type, a
 * string list under "externalservices" and a list of SingleTypeChanges entries.
 */
package com.gallavio.profile.sapi

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must null-check each one because any key may be missing from
 * the JSON.
 */
data class GetChangesWrapper(
    @SerializedName("picture")
    val picture: SourceTypeChanges? = null,
    @SerializedName("video")
    val video: SourceTypeChanges? = null,
    @SerializedName("file")
    val file: SourceTypeChanges? = null,
    @SerializedName("contact")
    val contact: SourceTypeChanges? = null,
    @SerializedName("audio")
    val audio: SourceTypeChanges? = null,
    @SerializedName("folder")
    val folder: SourceTypeChanges? = null,
    @SerializedName("family")
    val family: SourceTypeChanges? = null,
    @SerializedName("label")
    val label: SourceTypeChanges? = null,
    @SerializedName("link")
    val link: SourceTypeChanges? = null,
    @SerializedName("externalservices")
    val externalservices: List<String>? = null,
    @SerializedName("changes")
    val changes: List<SingleTypeChanges>? = null
)
