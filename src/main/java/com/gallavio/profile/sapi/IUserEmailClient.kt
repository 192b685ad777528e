package com.gallavio.profile.sapi

import com.gallavio.profile.model.Email

import io.reactivex.Maybe
import io.reactivex.Single

/**
 * getUserEmails returns a Maybe, so it can complete without emitting a list. The other calls each
 * emit one Email or an error.
 */
interface IUserEmailClient {

    /**
     * Save the given email address.
     *
     * @return The saved email
     */
    fun saveEmail(address: String): Single<Email>

    /**
     * Confirm the email with the given token.
     *
     * @return The confirmed email
     */
    fun confirmEmail(token: String): Single<Email>

    /**
     * Send a new validation email.
     *
     * @return The email data
     */
    fun sendValidationEmail(): Single<Email>

    /**
     * Get user emails
     *
     * @return The list of emails for the user
     */
    fun getUserEmails(): Maybe<List<Email>>
}
