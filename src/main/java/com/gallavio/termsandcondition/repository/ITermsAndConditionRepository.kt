/*
 * Declares a repository that records, checks and resets the user's terms-and-conditions acceptance
 * through RxJava types.
 */
package com.gallavio.termsandcondition.repository

import io.reactivex.Completable
import io.reactivex.Single

interface ITermsAndConditionRepository {

    fun acceptTermsAndConditions(): Completable

    fun isTermsAndConditionsAccepted(): Single<Boolean>

    fun reset()

}
