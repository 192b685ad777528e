/*
 * Closed set of inputs to the email validation flow, where only the email-list and save variants
 * carry data.
 */
package com.gallavio.emailvalidation

import com.gallavio.profile.model.Email

sealed class EmailValidationAction {
    object RefreshView : EmailValidationAction()

    data class EmailsUpdated(
            val emails: List<Email>,
            ) : EmailValidationAction()

    data class SaveEmail(
            val email: String
    ) : EmailValidationAction()

    object SendValidationEmail: EmailValidationAction()
}
