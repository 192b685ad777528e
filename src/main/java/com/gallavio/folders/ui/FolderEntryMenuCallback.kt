/*
 * Receives folder menu choices from FoldersAdapter, and each handler returns whether it took the
 * selection. isShareLinkFolderEnabled decides whether the share-link and delete-link items appear.
 */
package com.gallavio.folders.ui

import com.gallavio.folders.FoldersViewRepository

interface FolderEntryMenuCallback {
    fun isShareLinkFolderEnabled(): Boolean
    fun onRenameFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean
    fun onDeleteFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean
    fun onShareLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean
    /**
     * FoldersAdapter passes editing=false to create a permissioned link and true to manage an
     * existing one.
     */
    fun onShareLinkFolderSelectedWithPermissions(entry: FoldersViewRepository.FolderEntry, editing: Boolean): Boolean
    fun onShareLinkFolderSelectedWithPermissions(folderId: String, editing: Boolean): Boolean
    fun onDeleteLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean
}
