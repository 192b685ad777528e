/*
 * Adds token credentials to each SAPI request and recovers once from a 401. prepareRequest sets
 * the Authorization header and the validation key query parameter. handleResponse stores any new
 * validation key and rebuilds the body it consumed. On a 401 the token is refreshed while the
 * shared SAPI gate is held exclusively, and the original request is prepared again and sent once
 * more.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.auth.TokenManager;
import com.gallavio.sapi.exceptions.NotAuthorizedCallException;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Interceptor for credentials kept by the client itself behind a TokenManager (the SSO login):
 * the token goes in the Authorization header (on login calls only when the manager says so), the
 * validation key is added and refreshed like AuthenticatorInterceptor does. A 401 gets the token
 * refreshed and the call made once more; a token that cannot be refreshed asks for a logout.
 */
public class ClientBasedTokenInterceptor implements Interceptor {

    private static final String TAG_LOG = ClientBasedTokenInterceptor.class.getSimpleName();

    private final TokenManager tokenManager;
    private final AuthenticatorInterceptorInterfaces interceptorInterfaces;

    public ClientBasedTokenInterceptor(TokenManager tokenManager, AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        this.tokenManager = tokenManager;
        this.interceptorInterfaces = interceptorInterfaces;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(prepareRequest(request));
        // Every status other than 401, errors included, goes through handleResponse, which returns
        // non-successful answers unchanged.
        if (response.code() != 401) {
            return handleResponse(response);
        }
        // The 401 response is closed before the retry so its connection is released.
        response.close();
        interceptorInterfaces.getLogProxy().info(TAG_LOG, "Unauthorized, going to refresh the token");
        // Holding the gate exclusively lets calls in flight finish and keeps new ones waiting, so
        // no request leaves with the old token while it is replaced. The finally block releases
        // the gate even when the refresh fails.
        AuthenticatorInterceptor.sapiSemaphore.acquireSapiAuth();
        try {
            tokenManager.refreshAndSaveToken(chain);
        } catch (TokenManager.RefreshTokenExpired e) {
            interceptorInterfaces.getLogProxy().error(TAG_LOG, "Cannot refresh the token", e);
            tokenManager.resetCurrentCredentials();
            interceptorInterfaces.getLogoutHandler().handleLogout(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.InvalidCredentials);
            throw new NotAuthorizedCallException(NotAuthorizedCallException.NotAuthorizedReason.UNKNOWN);
        } finally {
            AuthenticatorInterceptor.sapiSemaphore.releaseSapiAuth();
        }
        // The request is rebuilt from the untouched original so the refreshed token and the
        // current validation key are read again.
        response = chain.proceed(prepareRequest(request));
        // There is only one retry: a second 401 fails instead of refreshing in a loop.
        if (response.code() == 401) {
            response.close();
            throw new NotAuthorizedCallException(NotAuthorizedCallException.NotAuthorizedReason.UNKNOWN);
        }
        return handleResponse(response);
    }

    private Request prepareRequest(Request request) {
        Request.Builder builder = request.newBuilder();
        boolean login = isSapiLogin(request);
        String token = tokenManager.retrieveToken();
        // The token goes on every call unless the manager limits it to login. With that limit on,
        // the login call gets the header and a profile call does not; a null token adds no header.
        if (token != null && (login || !tokenManager.isTokenToBeUsedOnlyDuringLogin())) {
            builder.header(AuthenticatorInterceptor.AUTHORIZATION_TOKEN_NAME, token);
        }
        String validationKey = interceptorInterfaces.getValidationKeyProvider().getValidationKey();
        // Login calls get no validation key. On other calls, any key already in the URL is removed
        // first, so exactly one current key is sent.
        if (!login && InterceptorUtil.isNotNullNorEmpty(validationKey)) {
            HttpUrl url = request.url().newBuilder()
                    .removeAllQueryParameters(InterceptorUtil.SAPI_PARAM_VALIDATION_KEY)
                    .addQueryParameter(InterceptorUtil.SAPI_PARAM_VALIDATION_KEY, validationKey)
                    .build();
            builder.url(url);
        }
        return builder.build();
    }

    private Response handleResponse(Response response) throws IOException {
        // Error and bodyless answers are returned unread, so their body is still there for later
        // handlers.
        if (!response.isSuccessful() || response.body() == null) {
            return response;
        }
        // Reading the body consumes it, so the answer is rebuilt from the same bytes. The stored
        // key stays as it is unless the bytes parse to a JSON object whose data object holds the
        // key field.
        byte[] bytes = response.body().bytes();
        JSONObject json = InterceptorUtil.convertByteResponseToJson(bytes);
        JSONObject data = json != null ? json.optJSONObject(InterceptorUtil.JSON_FIELD_DATA) : null;
        if (data != null && data.has(InterceptorUtil.JSON_FIELD_VALIDATION_KEY)) {
            interceptorInterfaces.getValidationKeyProvider().updateValidationKey(data.optString(InterceptorUtil.JSON_FIELD_VALIDATION_KEY));
        }
        return InterceptorUtil.cloneResponse(response, bytes);
    }

    private boolean isSapiLogin(Request request) {
        // The exact login path and the login action must both match; another action on the same
        // path is not treated as login.
        return request.url().encodedPath().equals("/sapi/" + InterceptorUtil.SAPI_NAME_LOGIN)
                && InterceptorUtil.SAPI_ACTION_LOGIN.equals(request.url().queryParameter(InterceptorUtil.SAPI_PARAM_ACTION));
    }
}
