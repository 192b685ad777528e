/*
 * Passes each call to a backend client, moves the work onto RxJava's io scheduler and returns the
 * clients' results as Observables or a Completable. Listing, the existence check and deletion go
 * to the shared-links client; the items behind a link come from the media client. No state is kept
 * between calls.
 */
package com.gallavio.mediasharedlinks

import com.gallavio.media.model.Item
import com.gallavio.media.sapi.IMediaClient
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.mediasharedlinks.sapi.IMediaSharedLinksClient

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * This class can be used to retrieve media shared links from the backend.
 *
 * @property mediaSharedLinksClient The client used to retrieve shared links.
 * @property mediaClient The sdk to retrieve the shared items.
 */
class MediaSharedLinksRepository(
    private val mediaSharedLinksClient: IMediaSharedLinksClient,
    private val mediaClient: IMediaClient
) : IMediaSharedLinksRepository {
    /**
     * A null cursor is passed to the client unchanged.
     */
    override fun getMediaSharedLinks(cursor: String?): Observable<List<MediaSharedLink>> {
        return mediaSharedLinksClient
            .getMediaSharedLinks(cursor = cursor)
            .subscribeOn(Schedulers.io())
            .toObservable()
    }

    /**
     * Requests with limit 1 and maps the reply to whether it has any element, so an empty reply
     * gives false.
     */
    override fun isThereAtLeastOneSharedLink(): Observable<Boolean> {
        return mediaSharedLinksClient
            .getMediaSharedLinks(limit = 1)
            .subscribeOn(Schedulers.io())
            .map { response -> response.isNotEmpty() }
            .toObservable()
    }

    override fun deleteMediaSharedLinks(linkIds: List<Long>): Completable {
        return mediaSharedLinksClient
            .deleteMediaSharedLinks(linkIds)
            .subscribeOn(Schedulers.io())
    }

    override fun getItemsSharedViaLink(linkId: Long): Observable<List<Item>> {
        return mediaClient
            .getItemsSharedViaLink(linkId)
            .subscribeOn(Schedulers.io())
            .toObservable()
    }
}
