package com.gallavio.emailvalidation

/**
 * One-off messages for the user of an e-mail screen, each already localized.
 */
sealed class EmailValidationEvent {

    data class Error(val message: String) : EmailValidationEvent()

    data class ValidationEmailSent(val message: String) : EmailValidationEvent()

    data class EmailUpdated(val message: String) : EmailValidationEvent()
}
