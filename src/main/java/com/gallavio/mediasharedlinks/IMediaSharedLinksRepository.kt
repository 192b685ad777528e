/*
 * Contract for listing and deleting shared links and for fetching the items behind one link, all
 * as RxJava streams. The single-id delete wraps the id in a one-element list and calls the list
 * version.
 */
package com.gallavio.mediasharedlinks

import com.gallavio.media.model.Item
import com.gallavio.mediasharedlinks.model.MediaSharedLink

import io.reactivex.Completable
import io.reactivex.Observable

interface IMediaSharedLinksRepository {
    fun getMediaSharedLinks(cursor: String? = null): Observable<List<MediaSharedLink>>
    fun isThereAtLeastOneSharedLink(): Observable<Boolean>
    fun deleteMediaSharedLinks(linkIds: List<Long>): Completable
    fun deleteMediaSharedLinks(linkId: Long): Completable {
        return deleteMediaSharedLinks(listOf(linkId))
    }
    fun getItemsSharedViaLink(linkId: Long): Observable<List<Item>>
}
