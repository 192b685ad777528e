/*
 * Supplies the base class's cached OkHttp client with the given authenticator added to it, so
 * every request passes through that interceptor. The base class still builds, caches and toggles
 * the client; this class only changes the starting builder.
 */
package com.gallavio.sapi.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthenticatedHttpClientProvider extends BaseHttpClientProvider implements IAuthenticatedHttpClientProvider {

    private final Interceptor authenticatorInterceptor;

    public AuthenticatedHttpClientProvider(@NotNull Interceptor authenticatorInterceptor, @NotNull String userAgent, @NotNull CookieProviderI cookieProvider, @NotNull DeviceInfo deviceInfo, @Nullable CacheInfo cacheInfo, @NotNull Interceptor roamingInterceptor) {
        super(userAgent, deviceInfo, cookieProvider, cacheInfo, roamingInterceptor);
        this.authenticatorInterceptor = authenticatorInterceptor;
    }

    @Override
    protected OkHttpClient.Builder getOkHttpClientBuilder() {
        // The base class adds its own interceptors after this builder is returned, so the
        // authenticator is first in the chain and sees each request before the roaming, device,
        // request id and user agent interceptors.
        return super.getOkHttpClientBuilder()
                .addInterceptor(authenticatorInterceptor);
    }
}
