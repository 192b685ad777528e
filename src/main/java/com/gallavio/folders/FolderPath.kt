package com.gallavio.folders

/**
 * The folders from the first one shown down to the current one, which is the last entry.
 * fromRoot tells that the first entry is the root folder rather than a folder opened by id.
 */
data class FolderPath(
    val entries: List<FolderPathEntry>,
    val fromRoot: Boolean
) {

    /**
     * The id of the current folder; an empty path has none and throws.
     */
    fun guid(): String = entries.last().folderId

    fun isEmpty(): Boolean = entries.isEmpty()

    fun hasParent(): Boolean = entries.size > 1

    fun pathToChildFolder(folder: FolderPathEntry): FolderPath = copy(entries = entries + folder)

    fun pathToParent(): FolderPath = copy(entries = entries.dropLast(1))

    /**
     * The same path with the current folder marked as shared or not.
     */
    fun shared(isShared: Boolean): FolderPath {
        val current = entries.last()
        return copy(entries = entries.dropLast(1) + FolderPathEntry(current.name, current.folderId, isShared))
    }

    companion object {
        @JvmField
        val EMPTY = FolderPath(emptyList(), true)
    }
}
