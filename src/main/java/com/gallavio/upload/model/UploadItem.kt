package com.gallavio.upload.model

import com.gallavio.media.model.Item

/**
 * An item on its way to the server: what its metadata call sends (dates in ms, content type,
 * size in bytes, client properties, folder, favourite flag). [guid] is 0 for an item the server
 * does not know yet.
 */
class UploadItem(
    guid: Long,
    name: String,
    mediatype: MediaType,
    val creationDate: Long,
    val modificationDate: Long,
    val contentType: String,
    val size: Long,
    val clientProperties: List<ClientProperty>,
    val folderId: Long,
    val favorite: Boolean
) : Item(guid, null, name, mediatype)
