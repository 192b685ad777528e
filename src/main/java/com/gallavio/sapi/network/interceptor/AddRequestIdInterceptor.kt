package com.gallavio.sapi.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

/**
 * An interceptor which adds to a request a random uuid header
 */
class AddRequestIdInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so any existing x-request-id stays and each call adds a new random
        // UUID.
        val request = chain.request().newBuilder()
                .addHeader(REQUEST_ID_HEADER, UUID.randomUUID().toString())
                .build()

        return chain.proceed(request)
    }
}
