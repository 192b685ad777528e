/*
 * Wraps a remote media API service that is created once from the authenticated rest provider and
 * shared by every method. Each method builds a request body inside a BaseApiWrapper, calls the
 * service and unwraps the returned data. getMediaItemsInFolder and getValidationStatus block on
 * execute() and throw SAPIException. The other methods return Singles that pass each response
 * through throwIfSAPIError first, so error payloads arrive as Single errors. All of them except
 * getTimeline then map the response down to its data.
 */
package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.gallavio.media.model.ItemValidationStatus
import com.gallavio.media.model.Picture
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlin.jvm.Throws

class MediaClient(authenticatedRestProvider: IAuthenticatedRestProvider) : IMediaClient {

    private val sapiService = authenticatedRestProvider.createAuthenticatedRestService(MediaSapi::class.java)

    @Throws(SAPIException::class)
    override fun getMediaItemsInFolder(
        folderId: Long?,
        limit: Long?,
        offset: Long?
    ): GetMediaWrapper {

        // Any exception raised in this block ends in the catch and is rewrapped with its message.
        // That includes the SAPIException thrown below for an unsuccessful status.
        try {
            val request = MetadataRequest(
                null,
                listOf("name", "size", "etag", "folderid", "modificationdate")
            )

            val response = sapiService.getItemsForFolder(
                BaseApiWrapper(request, null),
                folderId,
                limit,
                offset
            )
                .execute()

            // A successful status with a null body makes !! throw, and the catch then turns that
            // into a SAPIException.
            return if (response.isSuccessful) response.body()!!.data else
                throw SAPIException("Data was empty", RuntimeException())

        } catch (e: Exception) {
            throw SAPIException(e.message, e)
        }
    }

    @Throws(SAPIException::class)
    override fun getPictures(limit: Long, offset: Long): Single<List<Picture>> {
        val request = BaseApiWrapper(
            MetadataRequest(
                null,
                listOf(
                    "name",
                    "size",
                    "url",
                    "creationdate"
                )
            )
        )
        // Errors carried in the response body become Single errors before data is read.
        // Subscription is moved to the IO scheduler.
        return sapiService.getPictures(request, limit, offset)
            .map { it.throwIfSAPIError() }
            .map { it.data.pictures }
            .subscribeOn(Schedulers.io())
    }

    @Throws(SAPIException::class)
    override fun hasAtLeastOneItem(): Single<Boolean> {
        // Asks for a page of one item with only the name field. The result is true when that page
        // holds any item.
        return sapiService.getItems(
            1,
            request = BaseApiWrapper(MediaSapi.FieldRequest(fields = listOf("name")))
        )
            .map { it.throwIfSAPIError() }
            .map { it.data.media.size > 0 }
            .subscribeOn(Schedulers.io())
    }

    @Throws(SAPIException::class)
    override fun getValidationStatus(ids: List<Long>): List<ItemValidationStatus> {
        try {
            val request = ItemValidationStatusWrapper(
                getRequestObjectForItems(ids)
            )

            val response = sapiService.getValidationStatus(
                BaseApiWrapper(request, null)
            )
                .execute()

            // There are three outcomes. A successful status with no body error yields the
            // statuses. A body error throws with its code and message. A non-success HTTP status
            // throws with the status code and the raw error body text.
            return if (response.isSuccessful) {
                if (response.body()!!.error == null) {
                    response.body()!!.data.itemsStatus
                } else {
                    val error = response.body()!!.error
                    throw SAPIException(error.code, error.message)
                }
            } else {
                throw SAPIException(response.code().toString(), response.errorBody()!!.string())
            }

        } catch (e: IOException) {
            // Only I/O failures are rewrapped here; other exceptions propagate unchanged.
            throw SAPIException(e.message, e)
        }
    }

    @Throws(SAPIException::class)
    override fun getItemsSharedViaLink(linkId: Long): Single<List<Item>> {
        // No scheduler is set in this method, so the call runs on whatever thread the caller
        // subscribes from.
        return sapiService.getItemsSharedViaLink(linkId)
            .map { it.throwIfSAPIError() }
            .map {
                // Only the first set's items are returned and further sets are ignored. A response
                // with no sets yields an empty list.
                if (it.data.sets.isNotEmpty())
                    it.data.sets.first().items
                else
                    emptyList()
            }
    }

    @Throws(SAPIException::class)
    override fun getTwins(size: Long, name: String, type: String): Single<List<Long>> {
        // A null ids field maps to an empty list, so subscribers never receive null.
        return sapiService.getTwins(size, name, type)
            .map { it.throwIfSAPIError() }
            .map { it.data.ids ?: emptyList() }
    }

    @Throws(SAPIException::class)
    override fun getTimeline(
        granularity: String,
        source: String,
        types: List<String>
    ): Single<BaseApiWrapper<TimelineResponse>> {
        // The whole wrapper is returned after the error check, leaving extraction of data to the
        // caller.
        return sapiService.getTimeline(BaseApiWrapper(
            TimelineRequest(granularity, source, types)
        )).map {
            it.throwIfSAPIError()
        }
    }

    @Throws(SAPIException::class)
    override fun getItems(ids: List<Long>, fields: List<String>): Single<List<Item>> {
        return sapiService.getItemsByIds(
            BaseApiWrapper(
                MetadataRequest(
                    ids,
                    fields
                )
            )
        )
            .map { it.throwIfSAPIError() }
            .map { it.data.media }
    }

    /**
     * Builds one status entry per id, in input order and keeping duplicates. An empty input yields
     * an empty list.
     */
    private fun getRequestObjectForItems(itemsIds: List<Long>): List<ItemValidationStatus> {
        val list = mutableListOf<ItemValidationStatus>()
        itemsIds.forEach {
            list.add(ItemValidationStatus(it))
        }
        return list
    }
}
