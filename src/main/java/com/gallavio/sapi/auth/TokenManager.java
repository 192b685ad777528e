package com.gallavio.sapi.auth;

import okhttp3.Interceptor;

/**
 * Supplies the token for a request and refreshes it when the token no longer works.
 */
public interface TokenManager {

    /**
     * retrieve a token, that could be either a basic auth value or an oauth2 token
     * @return a token value
     */
    String retrieveToken();

    /**
     * if the current token is ineffective (due to server error or timeout) this method
     * is called. Name speaks by itself: refresh (or ask for a new one, if it is the case, e.g.: asking
     * for a new oauth2 token using the refresh token), and save the new value.
     * @param chain
     * @throws RefreshTokenExpired when it is not possible to refresh/get a new token, a RefreshTokenExpired
     * exception is thrown.
     */
    void refreshAndSaveToken(Interceptor.Chain chain) throws RefreshTokenExpired;

    /**
     * A checked exception, so callers of refreshAndSaveToken must handle a failed refresh. It can
     * wrap the underlying cause or carry none.
     */
    class RefreshTokenExpired extends Exception {

        public RefreshTokenExpired(Throwable throwable) {
            super(throwable);
        }

        public RefreshTokenExpired() {
            super();
        }

    }

    void resetCurrentCredentials();

    boolean isTokenToBeUsedOnlyDuringLogin();

}
