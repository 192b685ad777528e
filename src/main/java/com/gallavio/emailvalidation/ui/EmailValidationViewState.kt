package com.gallavio.emailvalidation.ui

/**
 * This holds what the email validation screen shows, and its defaults are empty text, a hidden
 * button, no icon and no loading, so noEmailAddresses equals the default state.
 */
data class EmailValidationViewState(
    val mainEmailText: String = "",
    val message: String = "",
    val sendEmailButtonVisible: Boolean = false,
    val sendEmailButtonText: String = "",
    val icon: Int? = null,
    val loading: Boolean = false
) {
    companion object {
        @JvmStatic
        fun noEmailAddresses() : EmailValidationViewState {
           return EmailValidationViewState(icon = null)
        }
    }
}
