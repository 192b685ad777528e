/*
 * Implements that contract over an authenticated REST service built once at construction. Each
 * call goes to the service, the response passes through an error check, and the result becomes
 * either a list or a bare completion.
 */
package com.gallavio.mediasharedlinks.sapi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import io.reactivex.Completable
import io.reactivex.Single

class MediaSharedLinksClient(authenticatedRestProvider: IAuthenticatedRestProvider) :
    IMediaSharedLinksClient {

    private val mediaSharedLinksSapi: MediaSharedLinksSapi =
        authenticatedRestProvider.createAuthenticatedRestService(MediaSharedLinksSapi::class.java)

    /**
     * An override inherits the interface defaults, so callers omitting arguments send 100 and
     * null. The checked response's data becomes the list through createCursorList.
     */
    override fun getMediaSharedLinks(limit: Int, cursor: String?): Single<List<MediaSharedLink>> {
        return mediaSharedLinksSapi.getMediaLinks(limit, cursor).map {
            it.throwIfSAPIError()
        }.map {
            it.data.createCursorList()
        }
    }

    /**
     * ignoreElement drops the checked response, so subscribers see only completion or an error.
     */
    override fun deleteMediaSharedLinks(linkIds: List<Long>): Completable {
        return mediaSharedLinksSapi.deleteMediaLinks(
            BaseApiWrapper(DeleteMediaLinksRequest(linkIds))
        ).map {
            it.throwIfSapiError()
        }.ignoreElement()
    }

}
