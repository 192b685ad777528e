/*
 * Shows an item's image in an ImageView, given either a whole Item or its separate fields, with
 * the media type as an enum or a string.
 */
package com.gallavio.ui.util

import android.widget.ImageView

import com.gallavio.media.model.Item

interface IItemImageHelper {

    fun setItemImageIntoImageView(item: Item, imageView: ImageView)

    fun setItemImageIntoImageView(guid: Long, name: String?, mediaType: Item.MediaType, fingerprint: String?, imageView: ImageView)

    fun setItemImageIntoImageView(guid: Long, name: String?, mediaType: String, fingerprint: String?, imageView: ImageView)
}
