package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.exceptions.HttpErrorException;
import com.gallavio.sapi.exceptions.NotAuthorizedCallException;
import com.gallavio.sapi.exceptions.NotSupportedCallException;
import com.gallavio.sapi.exceptions.PaymentRequiredException;
import com.gallavio.sapi.exceptions.ServiceUnavailableException;
import com.gallavio.sapi.utils.SapiSemaphore;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONObject;

/**
 * OkHttp interceptor for SAPI calls. Every call passes through the shared semaphore, gets
 * credentials and the validation key attached, and has its whole body read into memory. Error
 * statuses become typed exceptions, and a 401 on an ordinary call gets one re-login and one retry.
 * Subclasses decide how the auth header is added and removed.
 */
public abstract class AuthenticatorInterceptor implements Interceptor {

    /**
     * This is static, so every interceptor instance in the process shares one gate. An auth call
     * made through one client also holds back calls made through the others.
     */
    public static SapiSemaphore sapiSemaphore = new SapiSemaphore();

    private final AuthenticatorInterceptorInterfaces.ValidationKeyProvider validationKeyProvider;
    private final AuthenticatorInterceptorInterfaces.UrlProvider urlProvider;
    private final AuthenticatorInterceptorInterfaces.HttpErrorExceptionNotifier httpErrorExceptionNotifier;
    private final AuthenticatorInterceptorInterfaces.LogoutHandler logoutHandler;
    final AuthenticatorInterceptorInterfaces.LogProxy logProxy;

    protected final CredentialsProvider credentialsProvider;

    public static final String AUTHORIZATION_TOKEN_NAME = "Authorization";
    private static final String TAG_LOG = AuthenticatorInterceptor.class.getSimpleName();

    /**
     * credentialsProvider may be null. doRequest then skips both the OAuth2 wait and the Basic
     * preparation.
     */
    public AuthenticatorInterceptor(@Nullable CredentialsProvider credentialsProvider,
                                    AuthenticatorInterceptorInterfaces interceptorInterfaces) {
        this.logoutHandler = interceptorInterfaces.getLogoutHandler();
        this.validationKeyProvider = interceptorInterfaces.getValidationKeyProvider();
        this.urlProvider = interceptorInterfaces.getUrlProvider();
        this.logProxy = interceptorInterfaces.getLogProxy();
        this.credentialsProvider = credentialsProvider;
        this.httpErrorExceptionNotifier = interceptorInterfaces.getHttpErrorExceptionNotifier();
    }

    /**
     * Intercept implementation for the Interceptor interface.
     * @param chain
     * @return
     * @throws IOException
     */
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        try {
            return doRequest(chain, request);
        } catch (NotAuthorizedCallException e) {

            // A 401 on login or signup means the credentials themselves are wrong, so it is
            // rethrown. Re-logging in there would repeat the same failing call.
            boolean canExecuteRequest = isSapiLogin(request) || isSapiSignup(request);
            if (!canExecuteRequest) {
                // The only case that do not trigger the re-login is a 401 exception during login
                // that means the login credentials are wrong. In all other cases we can
                // perform the re-login sequence... but wait
                if(e.getReason() == NotAuthorizedCallException.NotAuthorizedReason.DISABLED_USER) {
                    // the re-login will not succeed. Lets's throw the same exception already
                    // handled by this method
                    throw e;
                }

                logProxy.info(TAG_LOG,"Going to re-login");

                // The re-login goes through doRequest, so it counts as a SAPI login, takes the
                // exclusive auth permission and refreshes the validation key via handleResponse.
                // Its response is discarded. If it throws, the original request is never retried.
                doRequest(chain, getReLoginRequest());

                // Strip the old key and header first, because addValidationKey appends a parameter
                // instead of replacing it. Without this, the stale key would be sent next to the
                // new one.
                Request requestWithoutAuthHeaders =
                        removeValidationKeyAndAuthenticationHeader(request);

                // Only one retry is made. An exception from this second doRequest is not caught
                // here and reaches the caller.
                logProxy.info(TAG_LOG,"Going to re-execute original request");

                // then do the request after the re-login
                return doRequest(chain, requestWithoutAuthHeaders);
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes the exclusive auth permission for login calls or when OAuth2 credentials are invalid,
     * and the ordinary SAPI permission otherwise. It releases the same kind in finally, keyed on
     * the same flag.
     */
    @Nullable
    private Response doRequest(Chain chain, Request request) throws IOException {

        logProxy.trace(TAG_LOG, "AuthenticatorInterceptor called");
        boolean locked = false;
        if (credentialsProvider != null && credentialsProvider.isOAuth2Credentials()) {
            // Wait for any auth call in progress before checking validity, so a token refreshed by
            // that call is what gets checked.
            logProxy.debug(TAG_LOG, "waitSapiAuth");
            // Blocks while an authentication request is in progress
            sapiSemaphore.waitSapiAuth();

            if (!credentialsProvider.getOAuth2Credentials().isValid()) {
                logProxy.debug(TAG_LOG, "OAuth not valid");

                locked = true;
            }
        }

        if (isSapiLogin(request)) {
            logProxy.debug(TAG_LOG, "isSapiLogin = true");
            locked = true;
        }

        try {
            acquireSemaphore(locked);
            if (credentialsProvider != null && credentialsProvider.isBasicCredentials()) {
                /*
                 * we don't want to prepare the requests here for OAuth2 since
                 * we want to update the token and then prepare the requests
                 * inside
                 */
                request = prepareRequest(request);
            }

            return internalDoRequest(chain, request, credentialsProvider);

        } finally {
            // Must use the same flag as acquireSemaphore, or the wrong kind of permission would be
            // released.
            releaseSemaphore(locked);
        }
    }

    /*
     * Send the request and handle the response.
     * Return a copy of the response holding the read body, or throw an exception if the response is not successful.
     */

    private Response internalDoRequest(Chain chain, Request request, CredentialsProvider credentialsProvider) throws IOException {
        Response response = null;
        try {
            

            if (credentialsProvider != null && credentialsProvider.isOAuth2Credentials()){
                request = prepareRequest(request);
            }

            response = chain.proceed(request);

            // The network response is closed in finally. The caller therefore gets a new response
            // built on these buffered bytes, not the original stream.
            byte[] byteResponse = convertResponseToByteArray(response);

            // This runs before the status check but acts only on successful bodies. It can store a
            // new validation key or request a logout for a deleted account while the response is
            // still returned normally.
            handleResponse(byteResponse, response);

            if (response.isSuccessful()) {
                logProxy.debug(TAG_LOG, "response.isSuccessful() = true");

                // An empty body reads back as null. It is replaced so the returned copy always
                // carries a body.
                if (byteResponse == null) {
                    byteResponse = new byte[0];
                }

                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), byteResponse))
                        .build();
            } else {

                throwBadResponseException(request, response, byteResponse);
            }
        } finally {
            if (response != null) {
                response.close();
            }

        }

        return null; // this point is never reached
    }

    /**
     * Exclusive auth permission when locked, the ordinary SAPI permission otherwise. Every call
     * must be paired with releaseSemaphore using the same flag.
     */
    private void acquireSemaphore(boolean locked) {
        if (locked) {
            logProxy.trace(TAG_LOG, "Acquiring sapi auth permission");
            sapiSemaphore.acquireSapiAuth();
        } else {
            logProxy.trace(TAG_LOG, "Acquiring sapi permission");
            sapiSemaphore.acquireSapi();
        }
    }

    private void releaseSemaphore(boolean locked) {
        if (locked) {
            logProxy.trace(TAG_LOG, "Releasing sapi auth permission");
            sapiSemaphore.releaseSapiAuth();
        } else {
            logProxy.trace(TAG_LOG, "Releasing sapi permission");
            sapiSemaphore.releaseSapi();
        }
    }

    /**
     * Removes the stale validation key and the auth header from the request.
     *
     * @param request request to modify
     * @return without validation key and auth header
     */
    private Request removeValidationKeyAndAuthenticationHeader(Request request) {

        // Removes every occurrence of the key parameter, not just the first.
        HttpUrl requestUrlWithoutValidationKey = request.url().newBuilder()
                .removeAllQueryParameters(InterceptorUtil.SAPI_PARAM_VALIDATION_KEY)
                .build();

        Request requestWithoutValidationKey = request.newBuilder()
                .url(requestUrlWithoutValidationKey)
                .build();

        Request finalRequest = removeAuthenticationHeader(requestWithoutValidationKey);

        return finalRequest;
    }

    /**
     * Adds the auth header, then the validation key. Login, signup and thumbnail downloads get no
     * key.
     */
    private Request prepareRequest(Request request) {
        logProxy.debug(TAG_LOG, "Going to prepare request");

        Request authHeaderRequest = addAuthenticationHeader(request);

        return addValidationKey(authHeaderRequest);


    }

    /**
     * Maps statuses: 401 gives UNKNOWN, which makes intercept re-login. 403 gives DISABLED_USER,
     * which is never retried. 404 and 501 mean not supported; 402 and 503 have their own types.
     * Only login calls request a logout, on 401 or 403.
     */
    private void throwBadResponseException(Request request,
                                           Response response,
                                           byte[] byteResponse) throws NotSupportedCallException, PaymentRequiredException, HttpErrorException, NotAuthorizedCallException, ServiceUnavailableException {
        /*
         * check for specific SAPI exceptions
         */
        if (response.code() == 401) {
            // Not authorized, we need to login again
            logProxy.error(TAG_LOG, "SAPI unauthorized: "
                    + request.url().encodedPath());

            if (isSapiLogin(request)) {
                    /*
                     * this is a login call, so this response means invalid credentials
                     * if the response is 401 Not Authorized.
                     */
                requestLogout(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.InvalidCredentials);
            }
            throw new NotAuthorizedCallException(NotAuthorizedCallException.NotAuthorizedReason.UNKNOWN);
        } else if (response.code() == 403) {

            logProxy.error(TAG_LOG, "User disabled: "
                    + request.url().encodedPath());

            if (isSapiLogin(request)) {
                requestLogout(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.UserDisabled);
            }
            throw new NotAuthorizedCallException(NotAuthorizedCallException.NotAuthorizedReason.DISABLED_USER);

        } else if (response.code() == 404) {
            logProxy.error(TAG_LOG, "SAPI not found: "
                    + request.url().encodedPath());
            throw new NotSupportedCallException();
        } else if (response.code() == 501) {
            logProxy.error(TAG_LOG, "SAPI not implemented: "
                    + request.url().encodedPath());
            throw new NotSupportedCallException();
        } else if (response.code() == 402) {
            logProxy.error(TAG_LOG, "Payment required");
            throw new PaymentRequiredException();
        } else if (response.code() == 503) {
            logProxy.error(TAG_LOG, "Service unavailable");
            throw new ServiceUnavailableException();
        }



        /*
         * If some unhandled error occurred, notify and throw an HttpErrorException
         */

        HttpErrorException he = InterceptorUtil.convertResponseToHttpErrorException(response, byteResponse);
        // The converter returns null only for a successful response. In that case a status-only
        // exception is built instead.
        if (he == null) {
            logProxy.error(TAG_LOG, "Throwing HttpErrorException with generic info");
            he = new HttpErrorException(response.code());
        }

        // Only statuses without a dedicated exception above reach the notifier.
        httpErrorExceptionNotifier.notifyError(he);

        throw he;
    }


    /**
     * Stored credentials are reset before the logout handler is told.
     */
    private void requestLogout(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause cause) {
        if (credentialsProvider != null) {
            credentialsProvider.resetCredentials();
        }
        logProxy.error(TAG_LOG, "Going to request a logout for the user");
        logoutHandler.handleLogout(cause);
    }

    private Request getReLoginRequest() {
        String url = urlProvider.getSyncUrl() + "/" + "sapi" + "/"
                + InterceptorUtil.SAPI_NAME_LOGIN +
                "?" + InterceptorUtil.SAPI_PARAM_ACTION + "=" + InterceptorUtil.encodeURLString(InterceptorUtil.SAPI_ACTION_LOGIN);
        return new Request.Builder()
                .post(RequestBody.create(null, Util.EMPTY_BYTE_ARRAY))
                .url(url).build();
    }

    /**
     * Here we manage some special responses
     */
    protected void handleResponse(byte[] byteResponse,
                                  Response response) {

        // Error bodies of failed responses are not inspected here; throwBadResponseException
        // handles them.
        if (response.isSuccessful()) {

            JSONObject jsonObject = InterceptorUtil.convertByteResponseToJson(byteResponse);

            if (jsonObject != null) {
                updateValidationKey(jsonObject);
                checkSapiErrors(jsonObject);
            }
        }
    }

    /**
     * Add the validation key as query parameter if necessary.
     * The login and the signup cases do not need the validation key
     *
     * @param request the request that needs the update of the validation key
     * @return a request with the updated validation key
     */

    private Request addValidationKey(Request request) {
        if (isSapiLogin(request) || isSapiSignup(request)) {
            // No need to add the validation key as query parameter
            logProxy.debug(TAG_LOG, "SapiLogin or Signup, no need to add the validation key");
            return request;
        }

        // In case of downloading a thumbnail we should not add it.
        if (isSapiThumbnailDownload(request)) {
            logProxy.debug(TAG_LOG, "Thumbnail download SAPI, no need to add the validation key");
            return request;
        }

        String validationKey = validationKeyProvider.getValidationKey();

        // A null, empty or whitespace-only key leaves the request unchanged.
        if (InterceptorUtil.isNotNullNorEmpty(validationKey)) {

            HttpUrl requestUrlWithValidationkey = request.url().newBuilder()
                    .addQueryParameter(InterceptorUtil.SAPI_PARAM_VALIDATION_KEY, validationKey)
                    .build();

            Request requestWithValidationKey = request.newBuilder()
                    .url(requestUrlWithValidationkey)
                    .build();

            return requestWithValidationKey;
        } else {
            return  request;
        }
    }

    /**
     * Checks specific SAPI errors
     *
     * @param jsonObject contains the json response
     */
    private void checkSapiErrors(JSONObject jsonObject) {
        if (jsonObject.has(InterceptorUtil.JSON_FIELD_ERROR)) {
            JSONObject errorJson = jsonObject.optJSONObject(InterceptorUtil.JSON_FIELD_ERROR);

            if (errorJson != null) {
                String code = errorJson.optString(InterceptorUtil.JSON_FIELD_CODE);
                String data = errorJson.optString(InterceptorUtil.JSON_FIELD_DATA);

                // Logout is requested only when both code and data match. The response still goes
                // back to the caller.
                if (InterceptorUtil.CODE_PAPI_0001.equals(code) && InterceptorUtil.DATA_CBK_0001.equals(data)) {
                    // the account has been deleted
                    requestLogout(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause.UserDeleted);
                }
            }
        }
    }

    /**
     * Removes the authentication headers from the request.
     *
     * @param request the request to modify
     * @return request without the auth header
     */
    protected abstract Request removeAuthenticationHeader(Request request);

    /**
     * add the necessary headers to perform an authenticated request. If this
     * method doesn't add any header to the request, it results in an error for
     * the SAPI request.
     *
     * @param request the request that needs the authentication headers
     * @return request with the  auth header
     */
    protected abstract Request addAuthenticationHeader(Request request);

    /**
     * Return {@code true} if the request contains an HTTP header with specified name.
     *
     * @param request Request to check
     * @param name Name of the header
     * @return {@code true} if the request contains an HTTP header with specified name
     */
    protected boolean isHeaderExists(Request request, String name) {
        // An empty header value still counts as present; only a missing header gives false.
        String headerValue = request.header(name);
        return headerValue != null;
    }

    /**
     * This method is called on every HTTP request, so the provide implementation should be efficient.
     *
     * @param request HTTP request
     * @return {@code true} if the request request contains login with account details
     */
    protected boolean isSapiLogin(Request request) {
        // Exact match on the encoded path plus action=login. A trailing slash or any extra path
        // prefix does not match.
        if (request.url().encodedPath().equals("/sapi/login")
                && request.url().querySize() > 0
                && "login".equals(request.url().queryParameter("action"))) {
            return true;
        }

        return false;
    }

    private boolean isSapiSignup(Request request) {
        if (request.url().encodedPath().equals("/sapi/mobile")
                && request.url().querySize() > 0
                && "signup".equals(request.url().queryParameter("action"))) {
            return true;
        }

        return false;
    }

    /**
     * This method is called on every HTTP request, so the provide implementation should be efficient.
     *
     * @param request HTTP request
     * @return {@code true} if the request is sapi thumbnail download
     */
    protected boolean isSapiThumbnailDownload(Request request) {
        if (request.url().encodedPath().equals("/sapi/download/thumbnail")
                && request.url().querySize() > 0
                && "get".equals(request.url().queryParameter("action"))) {
            return true;
        }

        return false;
    }

    /**
     * Convert the HTTP response to a byte array.
     */
    private byte[] convertResponseToByteArray(Response response) throws IOException {
        // Length 0 reads nothing and returns null. A known length stops once that many bytes are
        // counted or at end of stream, and logs if fewer arrived. An unknown length reads to end
        // of stream, and an IOException there keeps the bytes already read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        try {
            InputStream is = response.body().byteStream();
            long contentLength = response.body().contentLength();
            if(contentLength > 0){
                logProxy.trace(TAG_LOG, "Response length is known " + contentLength);
            }else if(contentLength < 0){
                logProxy.trace(TAG_LOG, "Response length is unknown (probably chunked encoding)");
            }

            // If the lenght is known, read only until the end, otherwise read
            // until the end of stream (or error)
            if(contentLength > 0){
                byte[] tmpData = new byte[1024];
                int rd = 0;
                do {
                    rd = is.read(tmpData);
                    if(rd!=-1) {
                        baos.write(tmpData, 0, rd);
                    }
                    contentLength -= rd;
                }while (rd != -1 && contentLength > 0);

                if(contentLength > 0){
                    logProxy.error(TAG_LOG, "Content length mismatch");
                }
            } else if (contentLength < 0) {
                try {
                    byte[] tmpData = new byte[1024];
                    int rd = 0;
                    do {
                        rd = is.read(tmpData);
                        if(rd!=-1) {
                            baos.write(tmpData, 0, rd);
                        }
                    }while (rd != -1);

                } catch (IOException e){
                    // Normally here the stream is ended, so the body with the data has been
                    // correctly loaded.
                    // The problem is that the "Content-Length" header was NOT set into the
                    // response HTTP headers (that's the reason that let the response appear as
                    // unknown length). Probably the response has been sent in chunks and the
                    // reading of the chunk stops with the IOException below.
                    logProxy.error(TAG_LOG, "The end of the stream was reached with an exception ", e);
                }
            }

            byte[] byteArray = baos.toByteArray();

            // An empty body is returned as null, and callers treat null as no body.
            if (byteArray.length == 0) {
                baos.close();
                return null;
            }

            baos.close();

            return byteArray;
        }finally {
            baos.close();
        }
    }

    /**
     * Only an object under "data" that has "validationkey" updates the stored key. The value is
     * passed on as read, even if empty.
     */
    private void updateValidationKey(JSONObject jsonObject) {

        if (jsonObject.has(InterceptorUtil.JSON_FIELD_DATA)) {
            JSONObject data = jsonObject.optJSONObject(InterceptorUtil.JSON_FIELD_DATA);

            if (data != null && data.has(InterceptorUtil.JSON_FIELD_VALIDATION_KEY)) {
                String validationKey = data.optString(InterceptorUtil.JSON_FIELD_VALIDATION_KEY);

                validationKeyProvider.updateValidationKey(validationKey);
            }
        }
    }
}
