/*
 * Attaches OAuth2 credentials to outgoing OkHttp requests and stores refreshed credentials read
 * back from responses. On the way out, the credentials are serialised to JSON, Base64-encoded,
 * prefixed with "oauth " and set as the Authorization header. On the way back, handleResponse
 * first runs the inherited handling, then reverses the same encoding from the response's
 * Authorization header and passes the result back to the credentials provider. Both directions use
 * the inherited credentialsProvider and logProxy, and both do nothing unless the provider holds
 * OAuth2 credentials.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.auth.OAuth2Credentials;
import com.gallavio.security.Base64;

import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.JsonParseException;

public class OAuth2AuthenticatorInterceptor extends AuthenticatorInterceptor {

    private static final String TAG_LOG = "OAuth2AuthenticatorInterceptor";

    public OAuth2AuthenticatorInterceptor(CredentialsProvider credentialsProvider,
                                          AuthenticatorInterceptorInterfaces interfs) {
        super(credentialsProvider, interfs);
    }

    @Override
    protected Request removeAuthenticationHeader(Request request) {
        // OkHttp's removeHeader drops every value with this name, not just the first.
        return request.newBuilder().removeHeader("Authorization").build();
    }

    @Override
    public Request addAuthenticationHeader(Request request) {

        // A header that is already present wins, so a caller-supplied Authorization value is never
        // overwritten.
        if(isHeaderExists(request, "Authorization")) {
            return request;
        }

        // Without OAuth2 credentials the request is sent on without any header from this
        // interceptor.
        if(credentialsProvider == null || !credentialsProvider.isOAuth2Credentials()) {
            return request;
        }

        String headerKey = "Authorization";
        try {
            String headerValue = (credentialsProvider.getOAuth2Credentials()).getJSON();
            // getBytes and new String use the platform default charset, and the same default is
            // used when decoding in saveNewOAuthTokens.
            headerValue = new String(Base64.encode(headerValue.getBytes()));
            headerValue = "oauth " + headerValue;
            request = request.newBuilder().header(headerKey, headerValue).build();
            logProxy.trace(TAG_LOG, "Changed request: added auth header");

        } catch (JsonParseException e) {
            // Only JsonParseException is caught here; any other failure propagates to the caller,
            // and in this case the request is returned without the header.
            logProxy.error(TAG_LOG, "Error reading the oAuth token from local storage", e);
        }
        return request;
    }

    @Override
    protected void handleResponse(byte[] cachedResponse,  Response response ) {
        super.handleResponse(cachedResponse, response);

        // Tokens are saved only after the inherited response handling has finished.
        saveNewOAuthTokens(response);
    }

    /**
     * We read the response headers and save new tokens
     * We expect the response header to contain:
     * Authorization: oauth Base64(jsonSerialized(oAuth2Credentials))
     **/
    private void saveNewOAuthTokens(Response response) {

        if(credentialsProvider == null || !credentialsProvider.isOAuth2Credentials()) {
            return;
        }
        final String AUTHORIZATION_KEY = "Authorization";
            String tokenInHeader = response.header(AUTHORIZATION_KEY);
        if(tokenInHeader == null) {
            logProxy.debug(TAG_LOG,"Header authorization token is null");
            return;
        }
        // indexOf matches the prefix anywhere in the value and is case-sensitive. For example, for
        // "oauth QUJD" it returns 0, and the substring starts at 0 + 5 + 1 = 6, leaving "QUJD".
        int oauthHeaderReached = tokenInHeader.indexOf("oauth ");
        if(oauthHeaderReached < 0) {
            logProxy.debug(TAG_LOG,"Header authorization token does not have a value");
            return;
        }

        // skip the "oauth " prefix before the Base64 encoded string
        tokenInHeader = tokenInHeader.substring(oauthHeaderReached + "oauth".length() + 1);

        try {
            String newJsonToSave = new String(Base64.decode(tokenInHeader));
            logProxy.debug(TAG_LOG,"Going to update the token in cofnig");
            // setJSON loads the decoded JSON into the credentials object returned by the provider,
            // and that object is then handed back to the provider.
            OAuth2Credentials newCredentials = (credentialsProvider.getOAuth2Credentials());
            newCredentials.setJSON(newJsonToSave);
            // Null or empty tokens are only logged; the credentials are still passed to the
            // provider below.
            if(newCredentials.getAccessToken() == null) {
                logProxy.info(TAG_LOG,"null access token");
            } else if(newCredentials.getAccessToken().isEmpty()) {
                logProxy.info(TAG_LOG,"AccessToken was replaced by an empty string. This must be a mistake");
            }
            if(newCredentials.getRefreshToken() == null) {
                logProxy.info(TAG_LOG,"null refresh token");
            } else if(newCredentials.getRefreshToken().isEmpty()) {
                logProxy.info(TAG_LOG,"RefreshToken was replaced by an empty string. This must be a mistake");
            }

            credentialsProvider.updatOAuth2Credentials(newCredentials);
        } catch(Exception e) {
            // Any decoding, parsing or update failure is logged and not rethrown to
            // handleResponse's caller.
            logProxy.error(TAG_LOG,"Failed to refresh oauth2 tokens", e);
        }
    }
}
