/*
 * Declares the contract for paging through media shared links with an optional cursor, and for
 * deleting links by id.
 */
package com.gallavio.mediasharedlinks.sapi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import io.reactivex.Completable
import io.reactivex.Single

interface IMediaSharedLinksClient {
    fun getMediaSharedLinks(limit: Int = 100, cursor: String? = null): Single<List<MediaSharedLink>>
    fun deleteMediaSharedLinks(linkIds: List<Long>): Completable
}
