package com.gallavio.sapi.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor which sets the app's user agent on every request, replacing any other value
 */
class AddUserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header(USER_AGENT_HEADER, userAgent)
                .build()
        return chain.proceed(request)
    }

    companion object {
        const val USER_AGENT_HEADER = "User-Agent"
    }
}
