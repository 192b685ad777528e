/*
 * Shows a list of items in a RecyclerView. Each row gets the item's name, an image set through
 * itemImageHelper, and a click that passes that item to itemClickHandler. update swaps the whole
 * list and redraws every row.
 */
package com.gallavio.media.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.gallavio.androidsync.R
import com.gallavio.media.model.Item
import com.gallavio.ui.util.IItemImageHelper

class MediaListAdapter(
    private val context: Context,
    var items: List<Item>,
    private val itemClickHandler: (Item) -> Unit,
    private val itemImageHelper: IItemImageHelper
) : RecyclerView.Adapter<MediaListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaListViewHolder {
        // Passing parent with attachToRoot false applies the row's layout params; RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.media_item_view, parent, false)
        return MediaListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MediaListViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Set on every bind, replacing the old listener, so a recycled row reports its current
        // item.
        holder.view.setOnClickListener(View.OnClickListener {
            itemClickHandler.invoke(item)
        })

        itemImageHelper.setItemImageIntoImageView(item, holder.image)
    }

    fun update(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }
}
