package com.gallavio.media.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The SAPI picture metadata call: the account's favourite pictures.
 */
public interface PictureClientSapi {

    @GET("sapi/media/picture?action=get&favorite=true")
    Call<BaseApiWrapper<MetadataResponse>> getMetadataFavoritePictures();
}
