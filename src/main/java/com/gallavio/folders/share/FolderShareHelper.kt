/*
 * Offers a link as plain text through the system share chooser, and does nothing when the activity
 * is null.
 */
package com.gallavio.folders.share

import android.app.Activity

import androidx.core.app.ShareCompat

class FolderShareHelper() {

    fun shareLink(activity: Activity?, link: String) {
        activity?.let {
            ShareCompat.IntentBuilder.from(activity).setType("text/plain").setText(link).startChooser()
        }
    }
}
