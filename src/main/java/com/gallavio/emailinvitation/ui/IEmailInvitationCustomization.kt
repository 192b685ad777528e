/*
 * Supplies whether invitations are enabled and their initial delay, in minutes.
 */
package com.gallavio.emailinvitation.ui

interface IEmailInvitationCustomization {

    fun invitationEnabled(): Boolean

    fun initialDelayMinutes(): Int

}
