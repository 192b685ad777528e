/*
 * Adapts the stored OAuth2 credentials and the SSO authenticator to the TokenManager interface.
 * retrieveToken reads the current authorization token, while refreshAndSaveToken asks the
 * authenticator for new credentials and stores them. Any refresh failure is reported as
 * RefreshTokenExpired.
 */
package com.gallavio.sapisync.sapi;

import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.auth.OAuth2Credentials;
import com.gallavio.sapi.auth.TokenManager;

import okhttp3.Interceptor;

/**
 * Tokens of the SSO login: the stored OAuth2 credentials, renewed through the SSO module's
 * authenticator when the server refuses them.
 */
public class OAuth2TokenManager implements TokenManager {

    private final CredentialsProvider credentialsProvider;
    private final OAuth2Authenticator authenticator;

    public OAuth2TokenManager(CredentialsProvider credentialsProvider, OAuth2Authenticator authenticator) {
        this.credentialsProvider = credentialsProvider;
        this.authenticator = authenticator;
    }

    @Override
    public String retrieveToken() {
        OAuth2Credentials credentials = credentialsProvider.getOAuth2Credentials();
        // Null when no credentials are stored.
        return credentials != null ? credentials.getCompleteAuthorizationToken() : null;
    }

    @Override
    public void refreshAndSaveToken(Interceptor.Chain chain) throws RefreshTokenExpired {
        OAuth2Credentials refreshed;
        try {
            // Any exception from the authenticator is wrapped, so callers handle a single
            // exception type.
            refreshed = authenticator.refresh(credentialsProvider.getOAuth2Credentials());
        } catch (Exception e) {
            throw new RefreshTokenExpired(e);
        }
        // A null answer means the provider grants no more credentials and is treated like a
        // failure.
        if (refreshed == null) {
            throw new RefreshTokenExpired();
        }
        // Stored only after a successful refresh, so a failed one leaves the old credentials
        // untouched.
        credentialsProvider.updatOAuth2Credentials(refreshed);
    }

    @Override
    public void resetCurrentCredentials() {
        credentialsProvider.resetCredentials();
    }

    @Override
    public boolean isTokenToBeUsedOnlyDuringLogin() {
        return authenticator.isTokenToBeUsedOnlyDuringLogin();
    }
}
