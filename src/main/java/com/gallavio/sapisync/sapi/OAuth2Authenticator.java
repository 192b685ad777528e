package com.gallavio.sapisync.sapi;

import android.content.Context;

import com.gallavio.sapi.auth.OAuth2Credentials;

/**
 * Gets OAuth2 tokens from an identity provider the app does not drive itself (the SSO login). The
 * SSO module supplies the subclass, which is created by reflection and then given the app context.
 */
public abstract class OAuth2Authenticator {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * New credentials for the given ones (e.g. from their refresh token); null when the provider
     * no longer grants any and the user has to sign in again.
     */
    public abstract OAuth2Credentials refresh(OAuth2Credentials credentials) throws Exception;

    /**
     * True when the server wants the token only on the SAPI login call, the validation key being
     * enough for the others.
     */
    public abstract boolean isTokenToBeUsedOnlyDuringLogin();
}
