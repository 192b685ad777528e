package com.gallavio.mobileconnect.sapi;

import com.gallavio.mobileconnect.model.ValidateTokens;
import com.gallavio.sapi.BaseApiWrapper;

import io.reactivex.Single;

/**
 * Mobile Connect operations. Each result is a Single wrapping the server's data or error.
 */
public interface IMobileConnectClient {

    /**
     * Validates the given code and state.
     *
     * @param code code
     * @param state state
     * @return the validation tokens
     **/
    Single<BaseApiWrapper<ValidateTokens>> validate(String code, String state);

    /**
     * login
     * @param code         The authentication code
     * @param nativeAppUrl App Url to forward user after processing the code.
     * @return login response
     */
    Single<BaseApiWrapper<LoginResponse>> login(String code, String nativeAppUrl);

}
