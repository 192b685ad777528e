/*
 * Decides from an e-mail list whether the invitation is needed. It is needed when the list is
 * empty or holds an e-mail still VALIDATING or NOT_YET_VALIDATED, and only while the customization
 * enables invitations.
 */
package com.gallavio.emailinvitation.ui

import com.gallavio.profile.model.Email
import io.reactivex.ObservableTransformer
import kotlin.jvm.JvmStatic

internal class EmailInvitationUtils {
    companion object {

        /**
         * Re-evaluates every emitted list, so the flag follows each change in the e-mails.
         */
        @JvmStatic fun isEmailValidationRequired(customization: IEmailInvitationCustomization): ObservableTransformer<List<Email>, Boolean> {
            return ObservableTransformer { upstream ->
                upstream.map { emails ->
                    isEmailInvitationNeeded(emails, customization)
                }
            }
        }

        internal fun isEmailInvitationNeeded(emails: List<Email>, customization: IEmailInvitationCustomization): Boolean {
            // Example: an empty list with invitations enabled gives true. A list whose only e-mail
            // has another status gives false. With invitations disabled the result is false
            // whatever the list holds.
            return (emails.isEmpty() || containsNotValidatedEmail(emails)) && invitationEnabled(customization)
        }

        @JvmStatic fun containsNotValidatedEmail(emails: List<Email>): Boolean {
            for (email: Email in emails) {
                if (email.status == Email.Status.VALIDATING || email.status == Email.Status.NOT_YET_VALIDATED) {
                    return true
                }
            }
            return false
        }

        private fun invitationEnabled(customization: IEmailInvitationCustomization): Boolean {
            return customization.invitationEnabled()
        }
    }
}
