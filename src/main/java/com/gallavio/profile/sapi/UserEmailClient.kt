/*
 * Calls ProfileSapi to read the user's emails and to save, confirm or send validation for an
 * email. Each response is passed through throwIfSAPIError before its payload is unwrapped from
 * BaseApiWrapper. The service is built once per client from the authenticated rest provider.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Email
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import io.reactivex.Maybe
import io.reactivex.Single

class UserEmailClient(restProvider: IAuthenticatedRestProvider) : IUserEmailClient {

    private val sapi: ProfileSapi =
            restProvider.createAuthenticatedRestService(ProfileSapi::class.java)

    /**
     * Fetches the whole profile just for its email list, and completes empty when that list is
     * null rather than emitting nothing.
     */
    override fun getUserEmails(): Maybe<List<Email>> =
            sapi.userProfile
                    .map<BaseApiWrapper<UserProfileWrapper>> { it.throwIfSAPIError() }
                    .flatMapMaybe { extractUserEmails(it) }


    override fun sendValidationEmail(): Single<Email> =
            sapi.sendValidationEmail()
                    .map<BaseApiWrapper<EmailWrapper>> { it.throwIfSAPIError() }
                    .map { it.data.email }

    /**
     * Nests the address as EmailRequest inside EmailRequestWrapper inside BaseApiWrapper before
     * sending it.
     */
    override fun saveEmail(address: String): Single<Email> =
            sapi.saveEmail(BaseApiWrapper(EmailRequestWrapper(EmailRequest(address))))
                    .map<BaseApiWrapper<EmailWrapper>> { it.throwIfSAPIError() }
                    .map { it.data.email }

    override fun confirmEmail(token: String): Single<Email> =
            sapi.confirmEmail(token)
                    .map<BaseApiWrapper<EmailWrapper>> { it.throwIfSAPIError() }
                    .map { it.data.email }

    private fun extractUserEmails(apiWrapper: BaseApiWrapper<UserProfileWrapper>): Maybe<List<Email>> {

        val emails = apiWrapper.data.user.generic.emails
        return if (emails == null) {
            Maybe.empty()
        } else {
            Maybe.just(emails)
        }
    }
}
