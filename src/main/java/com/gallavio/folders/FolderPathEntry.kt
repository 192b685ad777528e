package com.gallavio.folders

/**
 * One folder of a FolderPath: its name, its id as a string, and whether a link to it exists.
 */
open class FolderPathEntry(
    val name: String,
    val folderId: String,
    val isShared: Boolean
)
