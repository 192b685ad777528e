/*
 * Holds one list row's image, text and action menu views, looked up once when the holder is built.
 */
package com.gallavio.folders.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import com.gallavio.androidsync.R

class ItemViewHolder(view: View) : EntryViewHolder(view) {
    /**
     * The !! throws at construction if the row layout lacks this id, so each layout bound here
     * needs all three views.
     */
    val image: ImageView = view.findViewById<ImageView>(R.id.file_basic_image)!!
    val text: TextView = view.findViewById<TextView>(R.id.file_basic_text)!!
    val menu: ActionMenuView = view.findViewById<ActionMenuView>(R.id.file_basic_menu)!!
}
