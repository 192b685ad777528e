package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.gallavio.media.model.ItemValidationStatus
import com.gallavio.media.model.Picture
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException
import io.reactivex.Single

interface IMediaClient {

    fun getTwins(size: Long, name: String, type: String): Single<List<Long>>

    /**
     * Synchronous call that returns the list directly. Failures surface as a thrown SAPIException
     * rather than as an Rx error.
     */
    @Throws(SAPIException::class)
    fun getValidationStatus(ids: List<Long>): List<ItemValidationStatus>

    /**
     * Same synchronous, throwing contract as getValidationStatus, unlike the Single-returning
     * methods here. All three parameters are nullable.
     */
    @Throws(SAPIException::class)
    fun getMediaItemsInFolder(
        folderId: Long?,
        limit: Long?,
        offset: Long?
    ): GetMediaWrapper

    /**
     * Retrieve pictures.
     *
     * @param limit  max number of items to be retrieved.
     * @param offset number of items to be skipped.
     */
    fun getPictures(limit: Long = 100, offset: Long = 0): Single<List<Picture>>

    fun getTimeline(
        granularity: String,
        source: String,
        types: List<String>
    ): Single<BaseApiWrapper<TimelineResponse>>

    /**
     * Emits a single Boolean instead of returning item data.
     */
    fun hasAtLeastOneItem(): Single<Boolean>

    /**
     * Retrieves a list of items.
     *
     * @param ids ids of the items to retrieve.
     * @param fields fields to retrieve, mandatory.
     */
    fun getItems(
        ids: List<Long>,
        fields: List<String>
    ): Single<List<Item>>

    /**
     * Retrieves media items shared via a link
     *
     * @param linkId id of the set
     */
    fun getItemsSharedViaLink(linkId: Long): Single<List<Item>>
}
