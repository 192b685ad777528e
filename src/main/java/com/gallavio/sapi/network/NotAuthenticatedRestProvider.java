/*
 * Builds Retrofit service proxies over the unauthenticated client, either for the URL given at
 * construction or for a server URL passed per call. Every call makes a new Gson, with the Item
 * deserializer, and a new Retrofit. All of them use the client returned by the client provider,
 * which the base provider caches and shares.
 */
package com.gallavio.sapi.network;

import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaItemDeserializer;
import com.gallavio.sapi.utils.NullOnEmptyConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotAuthenticatedRestProvider implements IRestProvider {

    private final String serverUrl;
    private final INotAuthenticatedHttpClientProvider notAuthenticatedHttpClientProvider;

    public NotAuthenticatedRestProvider(String url, INotAuthenticatedHttpClientProvider notAuthenticatedHttpClientProvider) {
        this.serverUrl = url;
        this.notAuthenticatedHttpClientProvider = notAuthenticatedHttpClientProvider;
    }

    @Override
    public <T> T createRestService(Class<T> zClass) {
        // Delegates with the constructor URL. In the two-argument overload the parameter shadows
        // the field, so only the argument is used there.
        return createRestService(zClass, serverUrl);
    }

    @Override
    public <T> T createRestService(Class<T> zClass, String serverUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new MediaItemDeserializer());
        Gson gson = gsonBuilder.create();
        // Same converter chain as the authenticated provider. NullOnEmptyConverterFactory is
        // consulted before Gson, and service methods can return RxJava 2 types.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(formatUrl(serverUrl))
                .addConverterFactory(NullOnEmptyConverterFactory.Companion.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(notAuthenticatedHttpClientProvider.getHttpClient())
                .build();
        return retrofit.create(zClass);
    }

    // ensures the base url ends with "/"
    private String formatUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
