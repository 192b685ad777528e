/*
 * Retrofit declaration of the profile SAPI endpoints, each returning an RxJava Single that emits
 * once. Every call except the terms acceptance answers in the BaseApiWrapper envelope, so callers
 * check isErrorResponse before they read data.
 */
package com.gallavio.profile.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SAPI profile calls: the user's profile, its changes, its e-mail addresses and the terms and
 * conditions acceptance.
 */
public interface ProfileSapi {

    @GET("sapi/profile?action=get")
    Single<BaseApiWrapper<UserProfileWrapper>> getUserProfile();

    /**
     * from is the anchor time of the last sync. Retrofit leaves out a type or origin query
     * parameter whose value is null.
     */
    @GET("sapi/profile/changes?action=get")
    Single<BaseApiWrapper<GetChangesWrapper>> getChanges(@Query("from") long from,
                                                         @Query("type") String type,
                                                         @Query("origin") String origin);

    @POST("sapi/profile/email?action=send-validation")
    Single<BaseApiWrapper<EmailWrapper>> sendValidationEmail();

    /**
     * The request body is itself wrapped in the envelope, with the e-mail request under data.
     */
    @POST("sapi/profile/email?action=save")
    Single<BaseApiWrapper<EmailWrapper>> saveEmail(@Body BaseApiWrapper<EmailRequestWrapper> request);

    @POST("sapi/profile/email?action=confirm")
    Single<BaseApiWrapper<EmailWrapper>> confirmEmail(@Query("token") String token);

    /**
     * Answers with the raw body and no envelope, so no SAPI error object is parsed here.
     */
    @POST("sapi/profile/termsandconditions?action=accept")
    Single<ResponseBody> acceptTermsAndConditions();
}
