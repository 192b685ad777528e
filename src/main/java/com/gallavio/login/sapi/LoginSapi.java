package com.gallavio.login.sapi;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.POST;

/**
 * The SAPI login. The authenticator interceptor adds the credentials and keeps the validation key
 * the answer carries under data.validationkey.
 */
public interface LoginSapi {

    @POST("sapi/login?action=login")
    Call<ResponseBody> login();
}
