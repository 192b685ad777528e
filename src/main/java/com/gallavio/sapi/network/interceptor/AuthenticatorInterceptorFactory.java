/*
 * Static helpers that each build a new interceptor of one of three kinds from the caller's
 * AuthenticatorInterceptorInterfaces bundle, so callers pick an authentication scheme without
 * naming concrete classes.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.auth.TokenManager;

public class AuthenticatorInterceptorFactory {
    public static BasicAuthenticatorInterceptor createBasicAuthenticatorInterceptor(CredentialsProvider credentialsProvider, AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        return new BasicAuthenticatorInterceptor(credentialsProvider, interceptorInterfaces);
    }

    public static OAuth2AuthenticatorInterceptor createOAuth2Interceptor(CredentialsProvider credentialsProvider, AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        return new OAuth2AuthenticatorInterceptor(credentialsProvider, interceptorInterfaces);
    }
    /**
     * Unlike the other two, this kind is built from a TokenManager instead of a
     * CredentialsProvider.
     */
    public static ClientBasedTokenInterceptor createClientBasedTokenInterceptor(TokenManager tokenManager, AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        return new ClientBasedTokenInterceptor(tokenManager, interceptorInterfaces);
    }
}
