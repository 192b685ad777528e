/*
 * Narrow view exposing only the client of a provider used for unauthenticated calls.
 */
package com.gallavio.sapi.network;

import okhttp3.OkHttpClient;

public interface INotAuthenticatedHttpClientProvider {

    OkHttpClient getHttpClient();
}
