/*
 * Immutable snapshot of the folder screen's path, entries, status flags and selections; path
 * queries go to currentPath.
 */
package com.gallavio.folders.ui

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FoldersViewRepository

data class ModelState(
    val currentPath: FolderPath = FolderPath.EMPTY,
    val entries: List<FoldersViewRepository.Entry> = emptyList(),
    val isLoading: Boolean = true,
    val isConnected: Boolean = true,
    val selectedFolderGuids: Set<String> = emptySet(),
    val selectedFilesGuids: Set<String> = emptySet(),
    val selectedTrackSubsetGuids: Set<String> = emptySet(),
    val isMultiselect: Boolean = false,
) {

    fun hasParent() = currentPath.hasParent()

    fun folderGuid() = currentPath.guid()

    /**
     * Multiselect counts as active when the flag is set or any file or folder is selected; a track
     * subset selection alone does not turn it on.
     */
    fun isMultiselectActive() =
        isMultiselect || selectedFilesGuids.isNotEmpty() || selectedFolderGuids.isNotEmpty()
}
