/*
 * Looks up the share card's views once per holder, so the adapter can rebind them without
 * searching again. Each lookup uses !!, so a layout missing any of these ids fails as soon as the
 * holder is created.
 */
package com.gallavio.ui.share

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gallavio.androidsync.R

class ShareEntryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val image = view.findViewById<ImageView>(R.id.share_entry_image)!!
    val title = view.findViewById<TextView>(R.id.share_entry_title)!!
    val description = view.findViewById<TextView>(R.id.share_entry_description)!!
    val button = view.findViewById<TextView>(R.id.share_entry_button)!!
    val moreinfopicture = view.findViewById<ImageView>(R.id.moreinfoicon)!!
    val moreindodescription = view.findViewById<RelativeLayout>(R.id.moreindodescription)!!
    val moreinfo = view.findViewById<TextView>(R.id.moreinfo)!!
}
