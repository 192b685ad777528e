/*
 * Implements IProfileClient over an authenticated REST service built from ProfileSapi, and passes
 * each response through throwIfSAPIError before returning it.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.UserProfile
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError

import io.reactivex.Single

class ProfileClient(
    restProvider: IAuthenticatedRestProvider
) : IProfileClient {

    private val sapi: ProfileSapi = restProvider.createAuthenticatedRestService(ProfileSapi::class.java)

    override fun getUserProfile(): Single<UserProfile> {
        // The error check runs before the mapping, so data.user is only read from a response that
        // passed it.
        return sapi.getUserProfile()
            .map { it.throwIfSAPIError() }
            .map { it.data.user }
    }

    override fun getChanges(from: Long, type: List<String>?, origin: List<String>?): Single<BaseApiWrapper<GetChangesWrapper>> {
        // Lists are joined into comma-separated strings, so ["picture","video"] becomes
        // "picture,video", and a null list is sent as null.
        return sapi.getChanges(
            from,
            type?.joinToString(separator = ","),
            origin?.joinToString(separator = ",")
        ).map { it.throwIfSAPIError() }
    }

}
