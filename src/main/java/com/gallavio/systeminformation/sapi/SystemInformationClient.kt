/*
 * Fetches system information through a REST service built from the authenticated provider and
 * returns the service's Single unchanged.
 */
package com.gallavio.systeminformation.sapi

import com.gallavio.sapi.network.IAuthenticatedRestProvider

import io.reactivex.Single

class SystemInformationClient(authenticatedRestProvider: IAuthenticatedRestProvider) : ISystemInformationClient {

    init {
        // Stores the service in the file-level variable, so every instance calls whichever service
        // the latest construction created.
        systemInformationService = authenticatedRestProvider.createAuthenticatedRestService(SystemInformationSapi::class.java)
    }

    override fun getSystemInformation(): Single<SystemInformationResponse> {
        return systemInformationService.getSystemInformation()
    }
}
