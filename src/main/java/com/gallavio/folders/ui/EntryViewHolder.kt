package com.gallavio.folders.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a folder's listing: a subfolder or an item. */
open class EntryViewHolder(val view: View) : RecyclerView.ViewHolder(view)
