/*
 * Holds the four views of one shared link row, looked up once when the holder is created. The
 * non-null assertions fail at creation if the inflated layout lacks any id.
 */
package com.gallavio.mediasharedlinks.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.androidsync.R

class MediaSharedLinkViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val linkDateRangeText: TextView = view.findViewById<TextView>(R.id.link_date_range_text)!!
    val linkItemsCount: TextView = view.findViewById<TextView>(R.id.link_items_count_text)!!
    val linkImage: ImageView = view.findViewById<ImageView>(R.id.link_image)!!
    val linkMenu: ActionMenuView = view.findViewById<ActionMenuView>(R.id.link_item_menu)!!
}
