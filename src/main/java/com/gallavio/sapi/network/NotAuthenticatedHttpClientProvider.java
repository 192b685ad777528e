/*
 * Base client provider without an authenticator, fixed to the cookie-less provider. Its client
 * neither stores nor sends cookies but keeps the base timeouts, optional cache and interceptors.
 */
package com.gallavio.sapi.network;

import okhttp3.Interceptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotAuthenticatedHttpClientProvider extends BaseHttpClientProvider implements INotAuthenticatedHttpClientProvider {

    public NotAuthenticatedHttpClientProvider(@NotNull String userAgent, @NotNull DeviceInfo deviceInfo, @Nullable CacheInfo cacheInfo, @NotNull Interceptor roamingInterceptor) {
        super(userAgent, deviceInfo, new CookieProviderNoCookies(), cacheInfo, roamingInterceptor);
    }
}
