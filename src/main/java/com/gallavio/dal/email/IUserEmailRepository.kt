/*
 * Contract for reading a user's email addresses, with or without live updates, and for adding,
 * validating and confirming addresses.
 */
package com.gallavio.dal.email

import com.gallavio.profile.model.Email

import io.reactivex.Observable
import io.reactivex.Single

interface IUserEmailRepository {

    fun getUserEmails(): Observable<List<Email>>

    fun getUserEmailsWithUpdates(): Observable<List<Email>>

    fun sendValidationEmail(): Single<Email>

    fun saveEmail(address: String): Single<Email>

    fun confirmEmail(token: String): Single<Email>
}
