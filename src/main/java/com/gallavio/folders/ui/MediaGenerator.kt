/*
 * Creates and binds rows for media items in FoldersAdapter. Each row gets the item's name, a
 * thumbnail set through the adapter's itemImageHelper, a click that calls itemClickHandler, and
 * the file entry menu.
 */
package com.gallavio.folders.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.gallavio.androidsync.R
import com.gallavio.folders.FoldersViewRepository.Item
import com.gallavio.util.recyclerview.MultiTypeRecyclerViewAdapter

class MediaGenerator(private val adapter: FoldersAdapter) : MultiTypeRecyclerViewAdapter.MultiViewGenerator<ItemViewHolder, EntryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder {
        val view = LayoutInflater.from(adapter.context).inflate(R.layout.view_file_basic, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The cast holds because FoldersAdapter gives MEDIA_TYPE to every entry that is not a
        // FolderEntry.
        val entry = adapter.entries[position] as Item
        holder.text.text = entry.name
        handleItemThumbnail(entry, holder.image)
        holder.view.setOnClickListener { adapter.itemClickHandler.invoke(entry) }
        // The menu is rebuilt on each bind, so a recycled row routes choices to this entry.
        adapter.setupFileEntryMenu(holder.menu, entry)
    }

    /**
     * Hands the helper the item's guid as a Long along with its name, media type and etag;
     * choosing and loading the image is left to itemImageHelper.
     */
    fun handleItemThumbnail(entry: Item, imageView: ImageView) {
        adapter.itemImageHelper.setItemImageIntoImageView(
            entry.guid.toLong(),
            entry.name,
            entry.mediaType,
            entry.etag,
            imageView
        )
    }

}
