/*
 * Immutable snapshot of what the onboarding screen shows, with every flag false and every optional
 * value null by default, so new states come from copy().
 */
package com.gallavio.onboarding

import android.net.Uri

data class OnboardingViewState(
    val showTitle: Boolean = false,
    val counter: Pair<Int, Int>? = null,
    val showCounterLabel: Boolean = false,
    val showCounterDialog: Boolean = false,
    val counterMessageKey: String? = null,
    val showSignInDialog: Boolean = false,
    val signInMessageKey: String? = null,
    val totalSize: Long? = null,
    val backgroundPhoto: Uri? = null
) {
    companion object {
        /**
         * Returns the same all-default state as the no-argument constructor.
         */
        fun default() = OnboardingViewState()
    }
}
