/*
 * Builds Retrofit service proxies against the sync URL, using the authenticated client so calls
 * carry its interceptors. Each call to createAuthenticatedRestService builds a new Gson, with the
 * Item deserializer, and a new Retrofit. The URL is read from the provider at that moment, so a
 * changed sync URL applies only to services created afterwards. The HTTP client is whatever the
 * client provider returns, which the base provider caches and shares.
 */
package com.gallavio.sapi.network;

import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaItemDeserializer;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sapi.utils.NullOnEmptyConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthenticatedRestProvider implements IAuthenticatedRestProvider {

    private final AuthenticatorInterceptorInterfaces.UrlProvider urlProvider;
    private final IAuthenticatedHttpClientProvider authenticatedHttpClientProvider;

    public AuthenticatedRestProvider(AuthenticatorInterceptorInterfaces.UrlProvider urlProvider, IAuthenticatedHttpClientProvider authenticatedHttpClientProvider) {
        this.urlProvider = urlProvider;
        this.authenticatedHttpClientProvider = authenticatedHttpClientProvider;
    }

    /**
     * Wraps a fixed URL in a provider that returns it on every call.
     */
    public AuthenticatedRestProvider(final String url, IAuthenticatedHttpClientProvider authenticatedHttpClientProvider) {
        this(new AuthenticatorInterceptorInterfaces.UrlProvider() {
            @Override
            public String getSyncUrl() {
                return url;
            }
        }, authenticatedHttpClientProvider);
    }


    @Override
    public <T> T createAuthenticatedRestService(Class<T> service) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new MediaItemDeserializer());
        Gson gson = gsonBuilder.create();
        // Retrofit asks converter factories in the order they were added, so
        // NullOnEmptyConverterFactory gets each body before Gson. The RxJava 2 adapter lets
        // service methods return Rx types.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(formatUrl(urlProvider.getSyncUrl()))
                .addConverterFactory(NullOnEmptyConverterFactory.Companion.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(authenticatedHttpClientProvider.getHttpClient())
                .build();

        return retrofit.create(service);
    }

    // ensures the base url ends with "/"
    private String formatUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
