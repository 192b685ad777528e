/*
 * Turns email-profile actions into streams of EmailValidationResult, calling the user email
 * repository on the io scheduler. Save and send-validation first emit OperationStarted and then
 * the repository's outcome. A consumer can therefore show a busy state before the result arrives.
 */
package com.gallavio.emailvalidation

import com.gallavio.dal.email.IUserEmailRepository
import com.gallavio.emailvalidation.EmailValidationAction.EmailsUpdated
import com.gallavio.emailvalidation.EmailValidationAction.SaveEmail
import com.gallavio.emailvalidation.EmailValidationResult.EmailUpdated
import com.gallavio.emailvalidation.EmailValidationResult.EmailValidationSent
import com.gallavio.emailvalidation.EmailValidationResult.OperationStarted
import com.gallavio.emailvalidation.EmailValidationResult.RefreshResult
import com.gallavio.util.observableOf

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class EmailProfileActionProcessor(private val userEmailRepository: IUserEmailRepository) {

    /**
     * Each list the repository emits becomes a RefreshResult; the cast widens the stream's type to
     * the sealed base.
     */
    fun refresh(): Observable<EmailValidationResult> =
        userEmailRepository.getUserEmails()
            .subscribeOn(Schedulers.io())
            .map { RefreshResult(it) as EmailValidationResult }

    /**
     * Wraps emails that are already in hand, without touching the repository.
     */
    fun emailsUpdated(action: EmailsUpdated): Observable<EmailValidationResult> =
        observableOf(RefreshResult(action.emails))

    /**
     * concatWith subscribes to the repository call only after OperationStarted has been emitted,
     * so the start marker always comes first.
     */
    fun save(action: SaveEmail): Observable<EmailValidationResult> =
        observableOf(OperationStarted as EmailValidationResult)
            .concatWith(
                userEmailRepository.saveEmail(action.email)
                    .subscribeOn(Schedulers.io())
                    .map { EmailUpdated(it) as EmailValidationResult }
            )


    fun sendValidation(): Observable<EmailValidationResult> =
        observableOf(OperationStarted as EmailValidationResult)
            .concatWith(
                userEmailRepository.sendValidationEmail()
                    .subscribeOn(Schedulers.io())
                    .map { EmailValidationSent(it) as EmailValidationResult }
            )
}
