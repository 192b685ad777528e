/*
 * Supplies the shared menu behaviour for one link entry. Sharing goes straight to the subclass,
 * while deleting first checks connectivity and then asks the user to confirm before the subclass
 * is told. Subclasses implement only the two hooks.
 */
package com.gallavio.mediasharedlinks.ui

import android.app.Activity
import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.platform.DialogManager

abstract class MediaSharedLinkEntryBaseMenuCallback(
    private val displayManager: DisplayManager,
    private val dialogManager: DialogManager,
    private val localization: Localization,
    private val activityProvider: () -> Activity
) : MediaSharedLinkEntryMenuCallback {

    /**
     * Returns true even when offline or cancelled, so the menu treats the selection as handled.
     * mediaSharedLinkDeleted runs only from the dialog's remove button, and cancel is given no
     * action.
     */
    override fun onDeleteMediaSharedLink(sharedLink: MediaSharedLink): Boolean {
        if (hasNetwork()) {
            dialogManager.showAlertDialog(activityProvider(),
                null,
                localization.getLanguage("delete_media_shared_link_dialog_confirm_message"),
                localization.getLanguage("delete_media_shared_link_dialog_remove"),
                Runnable { mediaSharedLinkDeleted(sharedLink) },
                localization.getLanguage("delete_media_shared_link_dialog_cancel"),
                null)
        }

        return true
    }

    override fun onShareMediaSharedLink(sharedLink: MediaSharedLink): Boolean {
        mediaSharedLinkShared(sharedLink)
        return true
    }

    /**
     * The activity is fetched from the provider on each call, so the check uses whichever activity
     * is current at that moment.
     */
    private fun hasNetwork() = displayManager.isConnectionAvailableOrDisplayMessage(
        activityProvider(),
        localization.getLanguage("no_connection_toast")
    )

    abstract fun mediaSharedLinkShared(mediaSharedLinkToShare: MediaSharedLink)

    abstract fun mediaSharedLinkDeleted(mediaSharedLinkToDelete: MediaSharedLink)
}
