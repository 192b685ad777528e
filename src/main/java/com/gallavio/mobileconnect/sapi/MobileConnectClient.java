/*
 * Calls the mobile connect endpoints to log in and to validate a code and state, returning RxJava
 * Singles whose requests run when subscribed. The service is either built here from an
 * OkHttpClient and a base URL, or taken from an IRestProvider.
 */
package com.gallavio.mobileconnect.sapi;

import com.gallavio.media.model.Item;
import com.gallavio.media.sapi.MediaItemDeserializer;
import com.gallavio.mobileconnect.model.ValidateTokens;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.network.IRestProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileConnectClient implements IMobileConnectClient {

    private final MobileConnectSapi mobileConnectSapi;

    /**
     * Builds its own Retrofit with a Gson that uses MediaItemDeserializer for Item values and with
     * an RxJava 2 call adapter, so the service methods can return Single.
     */
    public MobileConnectClient(final OkHttpClient sapiClient, final String baseUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new MediaItemDeserializer());
        Gson gson = gsonBuilder.create();

        this.mobileConnectSapi = new Retrofit.Builder()
                .baseUrl(formatUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(sapiClient)
                .build()
                .create(MobileConnectSapi.class);

    }

    public MobileConnectClient(final IRestProvider restProvider) {
        this.mobileConnectSapi = restProvider.createRestService(MobileConnectSapi.class);
    }

    /**
     * Retrofit needs a base URL ending in a slash, so "x/api" becomes "x/api/" while "x/api/" is
     * kept as it is. A null URL throws NullPointerException.
     */
    private String formatUrl(String url) {
        if(!url.endsWith("/")){
            url = url + "/";
        }
        return url;
    }

    @Override
    public Single<BaseApiWrapper<LoginResponse>> login(final String code, final String nativeAppUrl) {
        // Sends the code and app URL with the fixed third argument "authorizationcode".
        return mobileConnectSapi.login(code, nativeAppUrl, "authorizationcode");
    }

    @Override
    public Single<BaseApiWrapper<ValidateTokens>> validate(final String code, final String state) {
        MobileConnectValidateRequest mobileConnectValidateRequest = MobileConnectValidateRequest.from(code, state);
        // The request is wrapped as the data of a BaseApiWrapper with a null error before it is
        // sent.
        BaseApiWrapper<MobileConnectValidateRequest> body =
                new BaseApiWrapper<>(mobileConnectValidateRequest, null);
        return mobileConnectSapi.validate(body);
    }

}
