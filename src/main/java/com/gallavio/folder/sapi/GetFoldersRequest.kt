/*
 * Request body carrying a list of folder ids, serialized by Gson under the key ids.
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class GetFoldersRequest(@SerializedName("ids") val ids: List<Long>)
