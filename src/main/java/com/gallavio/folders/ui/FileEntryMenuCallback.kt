package com.gallavio.folders.ui

import com.gallavio.folders.FoldersViewRepository

/**
 * The actions of an item's row menu; true marks the selection as handled.
 */
interface FileEntryMenuCallback {
    fun onDeleteSelected(entry: FoldersViewRepository.Item): Boolean
    fun onMoveToFolderSelected(entry: FoldersViewRepository.Item): Boolean
    fun onRemoveFromFolderSelected(entry: FoldersViewRepository.Item): Boolean
    fun onDownloadSelected(entry: FoldersViewRepository.Item): Boolean
}
