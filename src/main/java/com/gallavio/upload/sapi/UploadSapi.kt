package com.gallavio.upload.sapi

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SAPI upload calls (sapi/upload/<media type>): an item's metadata, its content from a byte
 * on (the range in Content-Range), and the length of the content the server already holds.
 */
interface UploadSapi {

    @POST("sapi/upload/{mediatype}?action=save-metadata")
    fun saveMetadata(
        @Path("mediatype") mediaType: String,
        @Body request: BaseApiWrapper<UploadSaveMetadataRequest>
    ): Single<UploadSaveMetadataResponse>

    @POST("sapi/upload/{mediatype}?action=save")
    fun upload(
        @Path("mediatype") mediaType: String,
        @Query("id") id: Long,
        @Query("acceptasync") acceptAsyncUpload: Boolean,
        @Header("Content-Range") contentRange: String,
        @Body content: RequestBody
    ): Call<UploadResponse>

    @GET("sapi/upload/{mediatype}?action=get-length")
    fun getRemoteBinaryLength(
        @Path("mediatype") mediaType: String,
        @Query("id") id: Long
    ): Single<Response<ResponseBody>>
}
