package com.gallavio.domain.folder

/**
 * What the user asks to do with folders.
 */
sealed class FolderAction {

    /** Add the items to a folder picked from the root of the folders. */
    class AddToRootFolder(val itemIds: List<Long>) : FolderAction()
}
