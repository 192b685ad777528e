/*
 * Inputs to the e-mail invitation screen. EmailsUpdated is produced from the repository's e-mail
 * stream rather than by the UI.
 */
package com.gallavio.emailinvitation.ui

import com.gallavio.profile.model.Email

sealed class EmailInvitationIntent {
    object RefreshView : EmailInvitationIntent()
    data class SaveEmail(val email: String) : EmailInvitationIntent()
    object SendValidationEmail: EmailInvitationIntent()
    data class EmailsUpdated(val emails: List<Email>): EmailInvitationIntent()
}
