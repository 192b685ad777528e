/*
 * Declares how an item is played from a widget; the Item overload passes the item's guid string
 * and media type value to the string-based method.
 */
package com.gallavio.ui.common

import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.ui.Widget
import com.gallavio.media.model.Item

interface ItemPlayer {
    fun playItem(itemGuid: String, mediaType: String, previewerOption: PreviewerOption = PreviewerOption(), fromFragment: Widget)
    fun playItem(item: Item, previewerOption: PreviewerOption = PreviewerOption(), fromFragment: Widget) = playItem(item.guid.toString(), item.mediatype.value, previewerOption, fromFragment)
}
