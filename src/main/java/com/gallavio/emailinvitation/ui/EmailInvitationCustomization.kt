/*
 * Adapts the shared Customization to IEmailInvitationCustomization by forwarding the invitation
 * delay and the enabled flag.
 */
package com.gallavio.emailinvitation.ui

import com.gallavio.client.customization.Customization

internal class EmailInvitationCustomization(val customization: Customization) : IEmailInvitationCustomization {
    override fun initialDelayMinutes(): Int {
        return customization.emailInvitationInitialDelayMinutes()
    }

    override fun invitationEnabled(): Boolean {
        return customization.emailInvitationEnabled()
    }
}
