/*
 * Holds one row's views, looked up once per row; the !! throws if the layout lacks item_name or
 * item_image.
 */
package com.gallavio.media.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gallavio.androidsync.R

class MediaListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.item_name)!!
    val image: ImageView = view.findViewById(R.id.item_image)!!
}
