/*
 * Holds boolean flags, all false by default, for which folder menu actions to offer, plus whether
 * the folder is shared.
 */
package com.gallavio.folders.ui

data class FragmentFragmentMenuState(
    val searchFolder: Boolean = false,
    val createFolder: Boolean = false,
    val deleteFolder: Boolean = false,
    val renameFolder: Boolean = false,
    val enterMultiselect: Boolean = false,
    val shareLinkFolder: Boolean = false,
    val deleteLinkFolder: Boolean = false,
    val isSharedFolder: Boolean = false
)
