/*
 * Looks up the image, text and action menu views of a folder row once, when the holder is created.
 */
package com.gallavio.folders.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView

import com.gallavio.androidsync.R

class FolderViewHolder(view: View) : EntryViewHolder(view) {

    val image: ImageView
    val text: TextView
    val menu: ActionMenuView

    /**
     * Each !! throws at construction if the layout lacks that id, so the fields are never null
     * afterwards.
     */
    init {
        image = view.findViewById<ImageView>(R.id.folder_basic_image)!!
        text = view.findViewById<TextView>(R.id.folder_basic_text)!!
        menu = view.findViewById<ActionMenuView>(R.id.folder_basic_menu)!!
    }
}
