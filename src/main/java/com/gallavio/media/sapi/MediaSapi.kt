/*
 * Retrofit declarations in which each request body and each answer travel inside BaseApiWrapper.
 * Several calls post to the same sapi/media?action=get path and differ only in body and query.
 * Methods returning Call are run by their caller, while those returning Single are RxJava streams
 * that send the request when subscribed.
 */
package com.gallavio.media.sapi

import com.gallavio.sapi.BaseApiWrapper
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The SAPI media calls (sapi/media): items by folder, page or id, pictures, the timeline, twins,
 * content validation status, and the items of a shared link (sapi/link/media).
 */
interface MediaSapi {

    /** The fields to answer with. */
    data class FieldRequest(
        @SerializedName("fields")
        val fields: List<String>
    )

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null folderId, limit or
     * offset is not sent at all.
     */
    @POST("sapi/media?action=get")
    fun getItemsForFolder(
        @Body request: BaseApiWrapper<MetadataRequest>,
        @Query("folderid") folderId: Long?,
        @Query("limit") limit: Long?,
        @Query("offset") offset: Long?
    ): Call<BaseApiWrapper<GetMediaWrapper>>

    /**
     * Unlike getItemsForFolder, limit is required here, and the body names the fields to answer
     * with.
     */
    @POST("sapi/media?action=get")
    fun getItems(
        @Query("limit") limit: Long,
        @Body request: BaseApiWrapper<FieldRequest>
    ): Single<BaseApiWrapper<GetMediaWrapper>>

    @POST("sapi/media?action=get")
    fun getItemsByIds(@Body request: BaseApiWrapper<MetadataRequest>): Single<BaseApiWrapper<GetMediaWrapper>>

    @POST("sapi/media/picture?action=get")
    fun getPictures(
        @Body request: BaseApiWrapper<MetadataRequest>,
        @Query("limit") limit: Long,
        @Query("offset") offset: Long
    ): Single<BaseApiWrapper<GetPicturesWrapper>>

    @POST("sapi/media?action=get-validation-status")
    fun getValidationStatus(
        @Body request: BaseApiWrapper<ItemValidationStatusWrapper>
    ): Call<BaseApiWrapper<ItemValidationStatusWrapper>>

    @GET("sapi/media?action=get-twins")
    fun getTwins(
        @Query("size") size: Long,
        @Query("name") name: String,
        @Query("type") type: String
    ): Single<BaseApiWrapper<GetTwinsWrapper>>

    @POST("sapi/media/timeline?action=get")
    fun getTimeline(@Body request: BaseApiWrapper<TimelineRequest>): Single<BaseApiWrapper<TimelineResponse>>

    /**
     * Asks by link id and answers with the items behind that one link.
     */
    @GET("sapi/link/media?action=get")
    fun getItemsSharedViaLink(@Query("id") linkId: Long): Single<BaseApiWrapper<GetItemsSharedViaLinkSetWrapper>>
}
