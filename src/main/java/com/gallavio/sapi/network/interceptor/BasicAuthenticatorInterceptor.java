/*
 * Adds an HTTP Basic Authorization header, built from the provider's username and password, to
 * login requests only, and strips that header again when needed. The base class calls
 * addAuthenticationHeader while preparing each request and removeAuthenticationHeader when it
 * rebuilds the original request after a re-login.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.auth.CredentialsProvider;

import io.reactivex.annotations.Nullable;

import okhttp3.Credentials;
import okhttp3.Request;

public class BasicAuthenticatorInterceptor extends AuthenticatorInterceptor {

    private static final String TAG_LOG = BasicAuthenticatorInterceptor.class.getSimpleName();

    public BasicAuthenticatorInterceptor(@Nullable CredentialsProvider credentialsProvider, AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        super(credentialsProvider, interceptorInterfaces);
    }

    @Override
    protected Request removeAuthenticationHeader(Request request) {
        return request.newBuilder()
                .removeHeader(AUTHORIZATION_TOKEN_NAME)
                .build();
    }

    @Override
    public Request addAuthenticationHeader(Request request) {
        // An Authorization header that is already present is kept as it is, and every non-login
        // request passes through unchanged.
        if (credentialsProvider != null && credentialsProvider.isBasicCredentials() && isSapiLogin(request)
                && !isHeaderExists(request,AUTHORIZATION_TOKEN_NAME)) {

            BasicCredentials credentials = credentialsProvider.getBasicCredentials();

            String username = credentials.getUsername();
            String password = credentials.getPassword();
            // A username or password that is null or only whitespace leaves the request without a
            // header; otherwise Credentials.basic yields "Basic " followed by the Base64 of
            // "username:password".
            if (!InterceptorUtil.isNullOrEmpty(username) && !InterceptorUtil.isNullOrEmpty(password)) {
                String requestLoginCredentials = Credentials.basic(username, password);

                request = request.newBuilder()
                        .header(AUTHORIZATION_TOKEN_NAME, requestLoginCredentials)
                        .build();

                logProxy.trace(TAG_LOG,"BasicAuthenticatorInterceptor: added auth header");
            }
        }

        return request;
    }


}
