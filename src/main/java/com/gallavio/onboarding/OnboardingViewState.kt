package com.gallavio.onboarding

import android.net.Uri

/**
 * Every field defaults to hidden or null, so default() gives a state with nothing shown.
 */
data class OnboardingViewState(
    val titleVisible: Boolean = false,
    val counterData: Pair<Int, Int>? = null,
    val counterLabelVisible: Boolean = false,
    val counterDialogVisible: Boolean = false,
    val counterDialogMessageKey: String? = null,
    val signInDialogVisible: Boolean = false,
    val signInDialogMessageKey: String? = null,
    val signInDialogTotalSize: Long? = null,
    val backgroundPhoto: Uri? = null
) {
    companion object {
        fun default() = OnboardingViewState()
    }
}
