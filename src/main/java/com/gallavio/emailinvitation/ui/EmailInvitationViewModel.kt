package com.gallavio.emailinvitation.ui

import com.gallavio.profile.model.Email

/**
 * Same status rule as containsNotValidatedEmail; returns the first such address, or null.
 */
internal fun List<Email>.findNotValidEmail(): Email? =
        find { e -> e.status == Email.Status.VALIDATING || e.status == Email.Status.NOT_YET_VALIDATED }
