package com.gallavio.emailvalidation.ui

import com.gallavio.profile.model.Email

/**
 * The set of actions for the email validation screen is closed, and two of them carry data: an
 * email list or an entered address.
 */
sealed class EmailValidationIntent {
    object RefreshView : EmailValidationIntent()
    data class EmailsUpdated(val emails: List<Email>) : EmailValidationIntent()
    object SendValidationEmail : EmailValidationIntent()
    data class SaveEmail(val email: String) : EmailValidationIntent()
}
