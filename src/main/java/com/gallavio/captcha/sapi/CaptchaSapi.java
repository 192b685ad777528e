package com.gallavio.captcha.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Where the sign-up captcha image is, asked of the captcha endpoint. Servers before SAPI 21 know
 * only the older action.
 */
public interface CaptchaSapi {

    @GET("sapi/system/captcha?action=get")
    Call<BaseApiWrapper<CaptchaWrapper>> getCaptchaUrl();

    @GET("sapi/system/captcha?action=get-url")
    Call<BaseApiWrapper<CaptchaWrapper>> getCaptchaUrlPreV21();
}
