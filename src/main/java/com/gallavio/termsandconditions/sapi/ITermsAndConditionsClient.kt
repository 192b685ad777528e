/*
 * Declares the remote client calls that accept terms and conditions and query whether they are
 * accepted.
 */
package com.gallavio.termsandconditions.sapi

import io.reactivex.Completable
import io.reactivex.Single

interface ITermsAndConditionsClient {

    fun acceptTermsAndConditions(): Completable

    fun isTermsAndConditionsAccepted() : Single<Boolean>

}
