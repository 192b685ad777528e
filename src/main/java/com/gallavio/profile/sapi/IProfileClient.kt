package com.gallavio.profile.sapi

import com.gallavio.profile.model.UserProfile
import com.gallavio.sapi.BaseApiWrapper

import io.reactivex.Single

/**
 * type and origin may be null. ProfileClient then sends null for those query values instead of a
 * joined string.
 */
interface IProfileClient {

    /**
     * Get profile data.
     *
     * @return profile data
     */
    fun getUserProfile(): Single<UserProfile>

    /**
     * Get changes.
     *
     * @param from   Minimum date from which to fetch the changes on the list
     * @param type   Type of changes
     * @param origin Change's origin
     *
     * @return BaseApiWrapper<GetChangesWrapper>
     */
    fun getChanges(from: Long, type: List<String>?, origin: List<String>?): Single<BaseApiWrapper<GetChangesWrapper>>
}
