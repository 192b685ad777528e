/*
 * Implements the terms-and-conditions client on an authenticated ProfileSapi service. Each
 * response passes an error check before it becomes a Completable or a Boolean.
 */
package com.gallavio.termsandconditions.sapi

import com.gallavio.profile.sapi.ProfileSapi
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import io.reactivex.Completable
import io.reactivex.Single

class TermsAndConditionsClient(restProvider: IAuthenticatedRestProvider): ITermsAndConditionsClient {

    private val sapi: ProfileSapi = restProvider.createAuthenticatedRestService(ProfileSapi::class.java)

    /**
     * If the error check throws, the Completable fails with that error; otherwise the response
     * body is dropped and it completes.
     */
    override fun acceptTermsAndConditions(): Completable = sapi.acceptTermsAndConditions()
            .map { it.throwIfSapiError() }
            .ignoreElement()

    /**
     * Acceptance is read from the user profile's generic section, so the whole profile is fetched
     * to get one flag.
     */
    override fun isTermsAndConditionsAccepted(): Single<Boolean> = sapi.getUserProfile()
            .map { it.throwIfSAPIError().data.user.generic.acceptedtermsandconditions}

}
