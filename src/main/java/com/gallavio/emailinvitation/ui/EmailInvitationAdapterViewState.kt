package com.gallavio.emailinvitation.ui

/**
 * Whether the highlights feed shows the e-mail invitation card.
 */
data class EmailInvitationAdapterViewState(val visible: Boolean)
