/*
 * Contract for providers that hand out an OkHttp client and its cookie provider, plus a logging
 * toggle that reports whether logging is now on.
 */
package com.gallavio.sapi.network;

import okhttp3.OkHttpClient;

public interface HttpClientProvider {
    // timeouts in minutes
    long COMMON_CONNECT_TIMEOUT = 1;
    long COMMON_READ_TIMEOUT = 1;
    long COMMON_WRITE_TIMEOUT = 1;

    OkHttpClient getHttpClient();

    CookieProviderI geCookieProvider();

    boolean toggleNetworkLogging();
}
