package com.gallavio.emailinvitation.ui

/**
 * Describes what the invitation card shows. The defaults give a blank card with no icon, both
 * layouts hidden and no loading, which is what defaultState returns.
 */
data class EmailInvitationViewState(
        val icon: Int? = null,
        val title: String = "",
        val mainText: String = "",
        val emailAddress: String = "",
        val saveLayoutVisible: Boolean = false,
        val verifyLayoutVisible: Boolean = false,
        val verifyButtonText: String = "",
        val loading: Boolean = false
)
