package com.gallavio.systeminformation.sapi

import io.reactivex.Single
import retrofit2.http.GET

/**
 * The server's system information: SAPI version, features and settings such as the mandatory
 * e-mail flag, as one flat JSON object.
 */
interface SystemInformationSapi {

    @GET("sapi/system/information?action=get")
    fun getSystemInformation(): Single<SystemInformationResponse>
}
