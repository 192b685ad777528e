/*
 * Narrow view of a client provider whose client is used for authenticated calls; REST providers
 * depend only on getHttpClient.
 */
package com.gallavio.sapi.network;

import okhttp3.OkHttpClient;

public interface IAuthenticatedHttpClientProvider {

    OkHttpClient getHttpClient();
}
