/*
 * Runs an OAuth2 authorization-code login inside a web view screen. It builds the authorization
 * URL with a random state and an optional nonce, then checks each redirect the web view reports.
 * When a redirect carries the matching state and a code, it posts the code to the token endpoint
 * on a background thread, stores the returned tokens in Configuration and logs in through an
 * AuthenticationController. The static state ties getAuthorizationCodeRequestUrl to
 * parseParameters, so the URL must be built before its callback is parsed, and authOngoing makes
 * parseParameters ignore further callbacks while a token request is in flight. Logout paths clear
 * or revoke tokens and return to the intro screens.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.OAuth2WebViewScreen;
import com.gallavio.domain.oauth.AuthorizationCodeRequestUrlProvider;
import com.gallavio.http.ConnectionManager;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.security.Base64;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Acts as its own URL provider: the constructor stores this in
 * authorizationCodeRequestUrlProvider, so startOAuth2Authentication ends up calling
 * getAuthorizationCodeRequestUrl below.
 */
public class OAuth2ScreenController implements AuthorizationCodeRequestUrlProvider {

    private static final String TAG_LOG = OAuth2ScreenController.class.getSimpleName();
    private static final String OAUTH2_PARAM_ERROR = "error=";
    private static final String OAUTH2_PARAM_STATE = "state=";
    private static final String OAUTH2_PARAM_CODE = "code=";
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * Static, so it is shared by every instance. Each generated URL overwrites it, and a callback
     * is accepted only if it carries the most recently generated value, a decimal string from "0"
     * to "99999" with no padding.
     */
    private static String state;

    protected OAuth2WebViewScreen oauth2WebViewScreen;
    protected Controller controller;
    protected Configuration configuration;
    protected Customization customization;
    protected DisplayManager displayManager;
    protected Localization localization;
    /**
     * May be replaced, or set to null, through withNonceValidator; null turns off both sending a
     * nonce and checking the returned id_token.
     */
    private OAuth2NonceValidator nonceValidator;
    /**
     * When this field is true means that the authentication token request has been sent, so
     * further events should be ignored.
     */
    private boolean authOngoing = false;
    private AuthorizationCodeRequestUrlProvider authorizationCodeRequestUrlProvider;
    private OAuth2LogoutTask logoutTask;
    private TaskListener taskListener;

    protected ConnectionManager connectionManager;
    protected AuthenticationController authController;
    /**
     * String.matches needs the whole URL to match, so the URL must end with this path; a URL with
     * a query string after the path does not match.
     */
    private static final String OAUTH2_TERMS_AND_CONDITIONS_LANDING_PAGE_REGEXP =
            ".*?oauth2/OAuth/TermsAndConditions";
    /**
     * Error value that userRefused treats as the user declining the terms, sending them back to
     * the intro instead of offering a retry.
     */
    private static final String OAUTH2_TERMS_AND_CONDITIONS_REFUSED = "ts_cs_disagreed";

    /**
     * Collaborators come from the given controller, but the logout task is built from
     * Controller.getInstance(), not from that argument.
     */
    public OAuth2ScreenController(OAuth2WebViewScreen oauth2WebViewScreen, Controller controller) {
        this.oauth2WebViewScreen = oauth2WebViewScreen;
        this.controller = controller;

        this.configuration = controller.getConfiguration();
        this.customization = controller.getCustomization();
        this.displayManager = controller.getDisplayManager();
        this.localization = controller.getLocalization();
        this.nonceValidator = new OAuth2NonceValidator(customization);
        this.authorizationCodeRequestUrlProvider = this;
        setConnectionManager(ConnectionManager.getInstance());
        setLogoutTask(new OAuth2LogoutTask(Controller.getInstance()));
        setTaskListener(new TaskListener() {
            @Override public void onTaskStarted() { /* NOT needed */ }
            // Whether the logout task completes or fails, the stored tokens are cleared and a
            // fresh login is started.
            @Override public void onTaskCompleted(TaskListener.Result result) { invalidateAndStartLogin(); }
            @Override public void onTaskFailed() { invalidateAndStartLogin(); }
        });
    }

    public OAuth2ScreenController withNonceValidator(OAuth2NonceValidator nonceValidator){
        this.nonceValidator = nonceValidator;
        return this;
    }

    public void setLogoutTask(OAuth2LogoutTask logoutTask) {
        this.logoutTask = logoutTask;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * The cookie and SAPI store reset runs on its own thread and is not awaited, so it runs
     * concurrently with the token clearing and the login start that follow.
     */
    public void invalidateAndStartLogin() {
        // Remove SAPI cookies and data.
        new Thread() {
            public void run() {
                HttpConnectionAdapter httpAdapter = PlatformFactory.createHttpConnectionAdapterForSapi();
                httpAdapter.resetCookies();
                SapiStore.getInstance().reset();
            }
        }.start();

        invalidateTokens();

        configuration.setForceLogoutWarning(false);
        startOAuth2Authentication();
    }

    /**
     * With initURL false nothing happens. A saved token pair first goes through the logout task,
     * whose listener then restarts login; otherwise login starts at once.
     */
    public void initScreen(boolean initURL) {
        if (initURL) {
            if (isAccessTokenSaved()) {
                logoutTask.initComponents(taskListener);
                logoutTask.start();
            } else {
                startOAuth2Authentication();
            }
        }
    }

    public void startOAuth2Authentication() {
        // Clearing the flag here lets the next callback be parsed; every failure path in
        // requestTokenAndHandleReturnedValue comes back through this method.
        authOngoing = false;
        configuration.setForceLogoutWarning(false);
        String urlToLoad = authorizationCodeRequestUrlProvider.getAuthorizationCodeRequestUrl();
        Log.trace(TAG_LOG, () -> "url to load: " + urlToLoad);
        if (StringUtil.isNotNullNorEmpty(urlToLoad)) {
            oauth2WebViewScreen.startOAuth2WebView(urlToLoad);
        } else {
            // An empty URL cannot be loaded, so the user goes back to the intro screen.
            destroyWebViewAndRestartFromIntro();
        }
    }

    @Override
    public String getAuthorizationCodeRequestUrl(){
        /*
         * Generate a random one for state parameter
         */
        state  = String.valueOf(STATE_RANDOM.nextInt(100000));

        StringBuilder buffer = new StringBuilder();
        buffer.append(customization.getOAuth2AuthTokenUri())
                .append("?response_type=code")
                .append("&client_id=")
                .append(customization.getOAuth2ClientId())
                .append("&redirect_uri=")
                .append(customization.getOAuth2RedirectUri())
                .append("&access_type=offline")
                .append("&scope=")
                .append(customization.getOAuth2Scope())
                .append("&state=")
                .append(state);
        // Uses the same condition as requestFailedOrIsInvalid, so the id_token is checked only
        // when a nonce was sent, as long as the customization flag does not change in between.
        if (nonceValidator != null && customization.getOAuth2NonceValidationEnabled()) {
            String nonce = nonceValidator.generateNewNonce();
            buffer.append("&nonce=")
                    .append(nonce);
        }

        if (configuration.getDeviceInfo().isTablet()) {
            buffer.append("&ui=reduced");
        }

		String oauth2_ExtraParameters = customization.getOAuth2ExtraParameters();
		if (oauth2_ExtraParameters != null) {
			// A missing leading separator is added, so "prompt=login" is appended as
			// "&prompt=login".
			if (!oauth2_ExtraParameters.startsWith("&")) {
				buffer.append('&');
			}
			buffer.append(customization.getOAuth2ExtraParameters());
		}
        
        return buffer.toString();
    }

    public boolean parseUrl(String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            return false;
        }
        //
        // check that it matches the oauth redirect callback url before going on
        //
        String callbackUrl = customization.getOAuth2RedirectUri();
        // Only URLs beginning with the redirect URI are parsed. If no redirect URI is configured,
        // any URL is parsed.
        if (StringUtil.isNotNullNorEmpty(callbackUrl) && !url.startsWith(callbackUrl)) {
            return false;
        }

        try {
            URL urlObj = new URL(url);
            // A URL without a query yields null, which parseParameters rejects.
            return parseParameters(urlObj.getQuery());
        } catch (MalformedURLException me) {
            return false;
        }
    }

    /**
     * Makes two passes over the query. The first requires a state parameter equal to the stored
     * state; the second handles the first parameter holding an error or a code. Returns true only
     * when an error or code was acted on.
     */
    public boolean parseParameters(String parameters) {
        if (authOngoing) {
            // There is an ongoing request: don't parse further content.
            return false;
        } else if (parameters != null) {
            Log.debug(TAG_LOG, () -> "The string to parse is: " + parameters);

            String[] queries = StringUtil.split(parameters, "&");
            boolean found = false;
            for (String query : queries) {
                // Uses contains and lastIndexOf, so the value is whatever follows the last
                // "state=". For "state=123": index 0, length 9, valueLen 9 - 0 - 6 = 3, result
                // "123".
                if (query.contains(OAUTH2_PARAM_STATE)) {
                    //
                    // take the last state appearance
                    //
                    int index = query.lastIndexOf(OAUTH2_PARAM_STATE);
                    int len = query.length();
                    int valueLen = len - index - OAUTH2_PARAM_STATE.length();
                    Log.debug(TAG_LOG, () -> "The lenght of status is: " + valueLen);
                    if (valueLen == 0) {
                        Log.debug(TAG_LOG, () -> "State param is empty and didn't match, exit from authentication");
                        return false;
                    } else {
                        int startIndex = index + OAUTH2_PARAM_STATE.length();
                        String result = query.substring(startIndex, len);
                        Log.debug(TAG_LOG, () -> "State param returned is: " + result);
                        if (result.equals(state)) {
                            Log.debug(TAG_LOG, () -> "State param match, go on with authentication");
                            found = true;
                        } else {
                            Log.debug(TAG_LOG, () -> "State param didn't match, exit from authentication");
                            // A mismatch ends the first pass; found stays false unless an earlier
                            // parameter already matched.
                            break;
                        }
                    }
                }
            }
            if (!found) {
                Log.debug(TAG_LOG, () -> "State param is not valid, exit from authentication");
                return false;
            }
            // Checked in query order. Within one parameter, error is tested before code, so
            // "error=access_denied" calls userRefused with "access_denied".
            for (String query : queries) {
                if (query.contains(OAUTH2_PARAM_ERROR)) {
                    // Cuts a fixed six characters, so the error text is correct only when the
                    // parameter starts with "error=".
                    String error = query.substring(OAUTH2_PARAM_ERROR.length());
                    Log.debug(TAG_LOG, () -> "error onOAuthCallback: " + error);
                    userRefused(error);
                    return true;
                } else if (query.contains(OAUTH2_PARAM_CODE)) {
                    int index = query.lastIndexOf(OAUTH2_PARAM_CODE);
                    int startIndex = index + OAUTH2_PARAM_CODE.length();
                    String code = query.substring(startIndex);
                    Log.debug(TAG_LOG, () -> "auth onOAuthCallback: " + code);
                    userAuthenticated(code);
                    return true;
                }
            }

            // The state matched but there was neither a code nor an error, so nothing is done.
            return false;
        } else {
            Log.debug(TAG_LOG, () -> "Empty string");
            return false;
        }
    }

    public void userAuthenticated(final String code) {
        // Set before the worker starts, so a redirect reported while the token request runs is
        // rejected by parseParameters.
        authOngoing = true;  // avoid repeating the authentication request

        Log.trace(TAG_LOG, () -> "userAuthenticated");

        new Thread() {
            public void run() {
                requestTokenAndHandleReturnedValue(code);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. A null response (I/O or parse failure) and an error or invalid
     * response get the same message and a restarted login. On success, authOngoing is cleared only
     * after login() returns.
     */
    protected void requestTokenAndHandleReturnedValue(String code) {
        JSONObject response = requestAccessToken(code);
        if (response == null) {
            displayManager.showMessage(oauth2WebViewScreen,
                localization.getLanguage("status_network_error"));
            startOAuth2Authentication();
        } else if (requestFailedOrIsInvalid(response)) {
            displayManager.showMessage(oauth2WebViewScreen,
                localization.getLanguage("status_network_error"));
            startOAuth2Authentication();
        } else {
            configuration.setOauth2ForcedToLogout(false);

            saveAccessToken(response);

            authController = createAuthenticationController();
            authController.login();
            authOngoing = false;
        }
    }

    /**
     * Terms-and-conditions refusal returns to the intro. Any other error is shown in a retry
     * dialog with the raw error text.
     */
    public void userRefused(String error) {
        Log.trace(TAG_LOG, () -> "userRefused");
        if (error.equals(OAUTH2_TERMS_AND_CONDITIONS_REFUSED)) {
            Log.debug(TAG_LOG, () -> "User deny the terms and conditions agreement");
            destroyWebViewAndRestartFromIntro();
        } else {
            oauth2WebViewScreen.tryAgainDialog(error);
        }
    }

    public boolean userIsIntoTermsAndConditionLandingPage(String url) {
        return url.matches(OAUTH2_TERMS_AND_CONDITIONS_LANDING_PAGE_REGEXP);
    }

    /**
     * Protected, so a subclass can supply a different authentication controller.
     */
    protected AuthenticationController createAuthenticationController() {
        return PlatformFactory.createAuthenticationController(oauth2WebViewScreen, controller,
                oauth2WebViewScreen, PlatformFactory.getDialogManager());
    }

    /**
     * Returns null when an IOException occurs or the body is not JSON. The HTTP status is only
     * logged; success or failure is judged later from the body by requestFailedOrIsInvalid.
     */
    protected JSONObject requestAccessToken(String code) {
        Log.trace(TAG_LOG, () -> "requestAccessToken");
        JSONObject json = null;
        oauth2WebViewScreen.showProgressDialog();
        HttpConnectionAdapter httpClient = null;
        try {
            String urlString = customization.getOAuth2AccessTokenUri();
            httpClient = connectionManager.openHttpConnection(urlString);
            prepareAndExecuteConnection(code, httpClient);
            ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
            int responseCode = httpClient.getResponseCode();
            Log.debug(TAG_LOG, () -> "Response code is: " + responseCode);
            InputStream in = httpClient.openInputStream();
            long responseLen = httpClient.getResponseLength();

            // With a known length, reading stops at end of stream or once the length is used up.
            // For 2500 bytes: reads of 1024, 1024 and 452 bring it to 0. A length of exactly 0
            // reads nothing, leaving the body empty.
            if (responseLen > 0) {
                if (Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "response length is known " + responseLen);
                }
                byte[] buf = new byte[1024];
                int readLen;
                do {
                    readLen = in.read(buf);
                    responseLen -= readLen;
                    if (readLen != -1) {
                        os.write(buf, 0, readLen);
                    }
                } while (readLen != -1 && responseLen > 0);
                // A positive remainder means the stream ended early. The partial body is still
                // parsed.
                if (responseLen > 0) {
                    Log.error(TAG_LOG, () -> "Content length mismatch");
                }
            } else if (responseLen < 0) {
                // This will happen when "chunked" encoding is used
                Log.trace(TAG_LOG, () -> "response length is unknown (probably chunked encoding)");
                // With an unknown length, reading runs to end of stream. An IOException here is
                // logged and the bytes read so far are kept.
                try {
                    byte[] buf = new byte[1024];
                    int readLen;
                    do {
                        readLen = in.read(buf);
                        if (readLen != -1) {
                            os.write(buf, 0, readLen);
                        }
                    } while (readLen != -1);
                } catch (IOException ioex) {
                    Log.error(TAG_LOG, () -> "The end of the stream was reached with an exception ", ioex);
                }
            }

            oauth2WebViewScreen.hideProgressDialog();
            // Convert to UTF-8
            String response;
            try {
                response = new String(os.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Cannot convert SAPI response into UTF-8 encoding");
                response = new String(os.toByteArray());
            }

            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "Response length is:" + response.length());
            }
            try {
                // A parse failure leaves json null, which the caller treats as a network error.
                json = new JSONObject(response);
            } catch (JSONException je) {
                Log.error(TAG_LOG, "Cannot read access token from response: " + response);
            }
        } catch (IOException e) {
            oauth2WebViewScreen.hideProgressDialog();
            Log.error(TAG_LOG, () -> "Failed to request access token", e);
        } finally {
            // Runs on every path, including the IOException path, so the connection is always
            // released.
            closeConnection(httpClient);
        }
        return json;
    }

    /**
     * Final, so subclasses cannot change how the request is built. Client credentials go either in
     * the Basic Authorization header or in the form body, chosen by isAuthInBody, never both.
     * Content-Length counts the UTF-8 bytes, not characters.
     */
    protected final void prepareAndExecuteConnection(String auth, HttpConnectionAdapter httpClient) throws IOException {
        boolean authInBody = isAuthInBody();
        String postParameters = composeParameters(auth, authInBody);
        byte[] postData = postParameters.getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream bis = new ByteArrayInputStream(postData);

        // HTTP Basic credentials are clientId:clientSecret in Base64. getBytes here uses the
        // platform default charset.
        String serverAuthUsernamePassword =
                customization.getOAuth2ClientId() + ":" + customization.getOAuth2ClientSecret();
        byte[] seerverAuthUsernamePasswordEncoded =
                Base64.encode(serverAuthUsernamePassword.getBytes());
        String authHeader = new String(seerverAuthUsernamePasswordEncoded);
        StringBuilder authorization = new StringBuilder();
        authorization.append("Basic ").append(authHeader);

        httpClient.setRequestMethod("POST");
        httpClient.setRequestHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
        httpClient.setRequestHeader("Content-Length", String.valueOf(postData.length));
        if (!authInBody) {
            httpClient.setRequestHeader("Authorization", authorization.toString());
        }
        httpClient.execute(bis, postData.length);
        Log.debug(TAG_LOG, () -> "authHeader sent: " + !authInBody);
    }

    /**
     * The code passes through parseAuthCode and is appended without URL encoding. The redirect URI
     * and credentials are encoded.
     */
    protected String composeParameters(String code, boolean authInBody) {
        StringBuilder postParameters = new StringBuilder();
        postParameters.append("grant_type=authorization_code")
                .append("&code=").append(parseAuthCode(code))
                .append("&redirect_uri=").append(StringUtil.encodeURLString(customization.getOAuth2RedirectUri()));
        if (authInBody) {
            postParameters.append("&client_id=").append(StringUtil.encodeURLString(customization.getOAuth2ClientId()));
            postParameters.append("&client_secret=").append(StringUtil.encodeURLString(customization.getOAuth2ClientSecret()));
        }
        return postParameters.toString();
    }

    /**
     * Drops everything up to and including the first "code=", so "code=abc" becomes "abc" and
     * "abc" is returned unchanged. Codes from parseParameters are already stripped, so this
     * usually returns its input.
     */
    public String parseAuthCode(String code) {
        if (code.contains(OAUTH2_PARAM_CODE)) {
            int tokenIndex = code.indexOf(OAUTH2_PARAM_CODE);
            return code.substring(tokenIndex + OAUTH2_PARAM_CODE.length());
        }
        return code;
    }

    /**
     * Sends the stored access token in the revoke URL's query and posts that same URL string as
     * the body, with the Basic header. The outcome is only logged, and stored tokens are not
     * cleared here.
     */
    private void revokeAccessToken() {
        Log.debug(TAG_LOG, () -> "Revoking access token");
        String tokenToRevoke = configuration.getOAuth2AccessToken();
        String revokeUrl = customization.getOAuth2RevokeTokenUrl()
            + "?access_token="
            + tokenToRevoke;

        HttpConnectionAdapter httpClient = null;
        try {
            byte[] postData = revokeUrl.getBytes(StandardCharsets.UTF_8);
            ByteArrayInputStream bis = new ByteArrayInputStream(postData);

            httpClient = connectionManager.openHttpConnection(revokeUrl);
            String authHeader = composeAuthHeader();

            httpClient.setRequestMethod("POST");

            httpClient.setRequestHeader("Content-Length", String.valueOf(postData.length));
            httpClient.setRequestHeader("Authorization", authHeader);

            httpClient.execute(bis, postData.length);

            int responseCode = httpClient.getResponseCode();
            Log.debug(TAG_LOG, () -> "Response code is: " + responseCode);
            if (responseCode == 200) {
                Log.trace(TAG_LOG, () -> "Tokens revoked successfully.");
            } else if (responseCode == 404 || responseCode == 501) {
                Log.trace(TAG_LOG, () -> "Tokens not revoked because HTTP bad response.");
            } else {
                Log.trace(TAG_LOG, () -> "Tokens not revoked unknown error.");
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "Failed to revoke tokens", e);
        } finally {
            closeConnection(httpClient);
        }
    }

    /**
     * Closes the connection and its response stream; a failure to close is only logged.
     */
    private void closeConnection(HttpConnectionAdapter httpClient) {
        // Null when openHttpConnection threw before the adapter was assigned.
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                Log.error(TAG_LOG, () -> "Cannot close the connection", e);
            }
        }
    }

    /**
     * A non-empty "error" field always means failure. Otherwise, when nonce checking is on, the
     * id_token must pass validation; optString gives an empty string when the field is missing.
     * Either validator exception marks the response invalid.
     */
    protected boolean requestFailedOrIsInvalid(JSONObject json) {
        String error = json.optString("error");
        if (StringUtil.isNullOrEmpty(error)) {
            if (nonceValidator != null && customization.getOAuth2NonceValidationEnabled()) {
                String idToken = json.optString("id_token");
                try {
                    nonceValidator.validateIDToken(idToken);
                    return false;
                } catch (OAuth2NonceValidator.InvalidNonceException ex) {
                    Log.error(TAG_LOG, () -> "OAuth2 token request failed due to invalid nonce", ex);
                } catch (OAuth2NonceValidator.InvalidSignatureException ex) {
                    Log.error(TAG_LOG, () -> "OAuth2 token request failed due to invalid signature", ex);
                }
                return true;
            }
            return false;
        } else {
            Log.trace(TAG_LOG, () -> "Error is: " + error);
            return true;
        }
    }

    /**
     * Missing fields are stored as empty strings by optString, and empty tokens make
     * isAccessTokenSaved false. Expiration and last-refresh dates are reset to 0, and expires_in
     * is kept as the raw string.
     */
    public void saveAccessToken(JSONObject json) {
        String token = json.optString("access_token");
        String refreshToken = json.optString("refresh_token");
        String expires = json.optString("expires_in");

        configuration.setOAuth2AccessToken(token);
        configuration.setOAuth2RefreshToken(refreshToken);
        configuration.setOAuth2EstimatedExpirationDate(0);
        configuration.setOauth2LastRefreshDate(0);
        configuration.setOauth2ExpiresIn(expires);
        configuration.save();
    }

    /**
     * Nulling both tokens makes isAccessTokenSaved false, so the next initScreen goes straight to
     * login instead of the logout task.
     */
    public void invalidateTokens() {
        configuration.setOAuth2AccessToken(null);
        configuration.setOAuth2RefreshToken(null);
        configuration.setOAuth2EstimatedExpirationDate(0);
        configuration.setOauth2LastRefreshDate(0);
        configuration.setOauth2ExpiresIn("0");
        configuration.save();
    }

    /**
     * Builds the same Basic header that prepareAndExecuteConnection builds inline, used here for
     * token revocation.
     */
    private String composeAuthHeader() {
        String serverAuthUsernamePassword =
                customization.getOAuth2ClientId() + ":" + customization.getOAuth2ClientSecret();
        byte[] seerverAuthUsernamePasswordEncoded =
                Base64.encode(serverAuthUsernamePassword.getBytes());
        String authHeader = new String(seerverAuthUsernamePasswordEncoded);

        StringBuilder authorization = new StringBuilder();
        authorization.append("Basic ").append(authHeader);
        return authorization.toString();
    }

    /**
     * Acts only on an exact match with the logged-out URL. Revocation runs on its own thread and
     * is not awaited before the screen changes.
     */
    public void checkUrlRedirect(String url) {
        if (url.equals(customization.getOAuth2LoggedOutUrl())) {
            Log.trace(TAG_LOG, () -> "Logged Out");
            if (StringUtil.isNotNullNorEmpty(customization.getOAuth2RevokeTokenUrl())) {
                // Then revoke token
                new Thread() {
                    public void run() {
                        revokeAccessToken();
                    }
                }.start();
            }
            destroyWebViewAndRestartFromIntro();
        }
    }

    /**
     * Does nothing when there is no screen. The configuration is saved before switching to the
     * onboarding or welcome screen, chosen by customization.
     */
    public void destroyWebViewAndRestartFromIntro() {
        if (oauth2WebViewScreen != null) {
            displayManager.hideScreen(oauth2WebViewScreen);
            configuration.save();
            if(customization.getUseNewOnboardingFlow()) {
                displayManager.showScreen(Controller.ScreenID.ONBOARDING_SCREEN_ID);
            } else {
                displayManager.showScreen(Controller.ScreenID.WELCOME_SCREEN_ID);
            }
        }
    }

    public void checkForceLogout() {
        AutologoutWarningDisplayer.invalidCredentials(controller, oauth2WebViewScreen);
        NotificationController notificationController = new NotificationController(controller);
        notificationController.showNotificationChangedCredentials();
    }

    public void checkUserDisabled() {
        AutologoutWarningDisplayer.userDisabled(controller, oauth2WebViewScreen);
    }

    public void checkUserDeleted() {
        AutologoutWarningDisplayer.userDeleted(controller, oauth2WebViewScreen);
    }

    /**
     * Both tokens must be non-null and non-empty; one alone does not count as a saved login.
     */
    public boolean isAccessTokenSaved() {
        return configuration.getOAuth2AccessToken() != null
            && !configuration.getOAuth2AccessToken().isEmpty()
            && configuration.getOAuth2RefreshToken() != null
            && !configuration.getOAuth2RefreshToken().isEmpty();
    }

    public boolean isAuthInBody() {
        // Reads the flag through the Controller singleton, not through the controller or
        // customization fields of this instance.
        return Controller.getInstance().getCustomization().isOauthWithAuthInBody();
    }
}
