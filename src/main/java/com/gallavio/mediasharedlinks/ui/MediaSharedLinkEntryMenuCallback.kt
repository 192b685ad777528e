/*
 * Receives share and delete choices from a link's menu, each returning whether it handled the
 * choice.
 */
package com.gallavio.mediasharedlinks.ui

import com.gallavio.mediasharedlinks.model.MediaSharedLink

interface MediaSharedLinkEntryMenuCallback {
    fun onShareMediaSharedLink(sharedLink: MediaSharedLink): Boolean
    fun onDeleteMediaSharedLink(sharedLink: MediaSharedLink): Boolean
}
