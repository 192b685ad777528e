package com.gallavio.mediasharedlinks.sapi

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The links through which the account shared items (sapi/link/media): a page of them (newest
 * first, paged by cursor) and deleting some.
 */
interface MediaSharedLinksSapi {

    @GET("sapi/link/media?action=get")
    fun getMediaLinks(
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String?
    ): Single<BaseApiWrapper<MediaLinksResponse>>

    @POST("sapi/link/media?action=delete")
    fun deleteMediaLinks(@Body request: BaseApiWrapper<DeleteMediaLinksRequest>): Single<ResponseBody>
}
