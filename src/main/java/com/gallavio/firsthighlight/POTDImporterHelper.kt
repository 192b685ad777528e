/*
 * Wraps an import Completable with user messages: one as soon as it is subscribed. On failure, it
 * shows either an already-imported message or a generic error.
 */
package com.gallavio.firsthighlight

import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager

import io.reactivex.Completable

internal class POTDImporterHelper(
    val displayManager: DisplayManager,
    val localization: Localization
) {
    fun handleToastMessages(importCompletable: Completable): Completable =
        // inject toast messages
        importCompletable.doOnError { handleError(it) }
            .doOnSubscribe { handleStartProgress() }

    private fun handleStartProgress() {
        displayManager.showMessage(localization.getLanguage("pic_of_the_day_import_in_progress"))
    }

    private fun handleError(t: Throwable) {
        // Only LocalPictureAlreadyImported has its own text; every other error shows the generic
        // import error.
        if (t is ImageImporter.LocalPictureAlreadyImported)
            displayManager.showMessage(localization.getLanguage("pic_of_the_day_already_imported"))
        else
            displayManager.showMessage(localization.getLanguage("pic_of_the_day_import_error"))
    }
}
