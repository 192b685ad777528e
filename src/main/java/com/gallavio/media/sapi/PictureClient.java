/*
 * Fetches metadata for favorite pictures through an authenticated REST service, running the call
 * synchronously on the calling thread.
 */
package com.gallavio.media.sapi;

import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class PictureClient {

    private final PictureClientSapi pictureClient;

    public PictureClient(IAuthenticatedRestProvider restProvider) {
        this.pictureClient = restProvider.createAuthenticatedRestService(PictureClientSapi.class);
    }

    public MetadataResponse getMetadataFavoritePictures() {
        Call<BaseApiWrapper<MetadataResponse>> metadataFavoritePictures = pictureClient.getMetadataFavoritePictures();
        try {
            Response<BaseApiWrapper<MetadataResponse>> responseBaseApiWrapperResponse = metadataFavoritePictures.execute();

            // Retrofit leaves body null for an unsuccessful status, so such responses, like an
            // IOException, yield an empty MetadataResponse. The data inside a body is returned as
            // it is, even when it is null.
            if (responseBaseApiWrapperResponse.body() != null) {
                return responseBaseApiWrapperResponse.body().getData();
            }
        } catch (IOException e) {
            return new MetadataResponse();
        }
        return new MetadataResponse();
    }
}
