/*
 * Closed set of outcomes in the email validation flow: results carrying one or more Email values,
 * a started marker, and a nested sealed Error that either holds a code or carries nothing.
 */
package com.gallavio.emailvalidation

import com.gallavio.profile.model.Email

sealed class EmailValidationResult {
    data class EmailUpdated(
            val email: Email
    ) : EmailValidationResult()

    data class EmailValidationSent(
            val email: Email
    ) : EmailValidationResult()

    data class RefreshResult(
            val emails: List<Email>
    ) : EmailValidationResult()

    object OperationStarted : EmailValidationResult()

    sealed class Error : EmailValidationResult() {

        class SapiError(val errorCode: String) : Error()
        
        object UNKNOWN : Error()
    }
}
