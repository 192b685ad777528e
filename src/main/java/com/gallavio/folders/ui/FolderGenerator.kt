/*
 * Creates and binds folder rows for FoldersAdapter: it inflates view_folder_basic into a
 * FolderViewHolder, then fills in the name, a shared or plain folder icon, a click that calls
 * folderClickHandler, and the folder menu.
 */
package com.gallavio.folders.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import com.gallavio.androidsync.R
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.util.recyclerview.MultiTypeRecyclerViewAdapter

class FolderGenerator(private val adapter: FoldersAdapter) : MultiTypeRecyclerViewAdapter.MultiViewGenerator<FolderViewHolder, EntryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): FolderViewHolder {
        val view = LayoutInflater.from(adapter.context).inflate(R.layout.view_folder_basic, parent, false)
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        // The cast holds because FoldersAdapter gives FOLDER_TYPE only to FolderEntry positions.
        val entry = adapter.entries[position] as FolderEntry
        holder.text.text = entry.name
        holder.image.setImageResource(if (entry.isShared) R.drawable.folder_list_shared else R.drawable.folder_list)
        // Replaces any listener from an earlier bind, so a recycled row reports the entry bound
        // last.
        holder.view.setOnClickListener { adapter.folderClickHandler.invoke(entry) }
        adapter.setupFolderEntryMenu(holder.menu, entry)
    }

}
