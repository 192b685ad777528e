package com.gallavio.trash.sapi

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.trash.model.TrashItemsCount
import com.gallavio.trash.model.TrashMediaTypeItemsCount
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The account's trash (sapi/media/trash): how many items it holds, in total or for one media type
 * (servers below SAPI 24.1.0 answer only the latter), and emptying it.
 */
interface TrashSapi {

    @GET("sapi/media/trash?action=count")
    fun getItemsCount(): Single<BaseApiWrapper<TrashItemsCount>>

    @GET("sapi/media/picture/trash?action=count")
    fun getPictureItemsCount(): Single<BaseApiWrapper<TrashMediaTypeItemsCount>>

    @GET("sapi/media/video/trash?action=count")
    fun getVideoItemsCount(): Single<BaseApiWrapper<TrashMediaTypeItemsCount>>

    @GET("sapi/media/file/trash?action=count")
    fun getFileItemsCount(): Single<BaseApiWrapper<TrashMediaTypeItemsCount>>

    @GET("sapi/media/audio/trash?action=count")
    fun getAudioItemsCount(): Single<BaseApiWrapper<TrashMediaTypeItemsCount>>

    @POST("sapi/media/trash?action=empty")
    fun emptyTrash(): Single<ResponseBody>
}
