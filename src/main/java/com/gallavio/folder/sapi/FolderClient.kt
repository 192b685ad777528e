package com.gallavio.folder.sapi

/**
 * Must be assigned before first use. Reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var folderService: FolderSapi
