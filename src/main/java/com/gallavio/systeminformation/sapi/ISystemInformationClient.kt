/*
 * Contract for fetching the server's system information as a single asynchronous result.
 */
package com.gallavio.systeminformation.sapi

import io.reactivex.Single

interface ISystemInformationClient {
    fun getSystemInformation(): Single<SystemInformationResponse>
}
