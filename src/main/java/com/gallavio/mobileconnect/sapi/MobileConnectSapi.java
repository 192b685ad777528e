package com.gallavio.mobileconnect.sapi;

import com.gallavio.mobileconnect.model.ValidateTokens;
import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Mobile Connect sign-in: exchange an authorization code for a SAPI session, or validate a code
 * and state for OAuth2 tokens.
 */
public interface MobileConnectSapi {

    @POST("sapi/login/mobileconnect?action=login")
    Single<BaseApiWrapper<LoginResponse>> login(@Query("code") String code,
                                                @Query("redirect_uri") String nativeAppUrl,
                                                @Query("grant_type") String grantType);

    @POST("sapi/login/mobileconnect?action=validate")
    Single<BaseApiWrapper<ValidateTokens>> validate(@Body BaseApiWrapper<MobileConnectValidateRequest> body);
}
