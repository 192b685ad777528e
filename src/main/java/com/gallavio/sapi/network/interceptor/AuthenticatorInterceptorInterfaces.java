/*
 * Bundles the five app callbacks the authenticator interceptors use: the server address, logout,
 * the validation key store, logging and the HTTP error notice. The constructor takes them once,
 * and the getters hand back the same references without null checks. Whoever builds the bundle
 * must therefore supply every callback that a given interceptor calls. The interceptors read the
 * validation key before a request and write back any new key found in an answer.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.exceptions.HttpErrorException;

/**
 * What the authenticator interceptors need from the app, kept behind small interfaces so the
 * interceptors depend on no app class: the server address, the logout request, the validation key
 * store, logging and the HTTP error notice.
 */
public class AuthenticatorInterceptorInterfaces {

    public interface UrlProvider {
        /**
         * The server base address, e.g. "https://host:443"; the interceptor appends "/sapi/...".
         */
        String getSyncUrl();
    }

    public interface LogoutHandler {

        /**
         * The reason the session ends. ClientBasedTokenInterceptor passes InvalidCredentials when
         * the token can no longer be refreshed.
         */
        enum Cause {
            InvalidCredentials,
            UserDisabled,
            UserDeleted
        }

        void handleLogout(Cause cause);
    }

    /**
     * getValidationKey may return null or an empty string, and the interceptor then sends no key.
     * updateValidationKey receives the key read from the data object of a successful answer.
     */
    public interface ValidationKeyProvider {
        String getValidationKey();

        void updateValidationKey(String validationKey);
    }

    /**
     * Lets the interceptors log through the app at five levels without depending on its logger.
     */
    public interface LogProxy {
        void error(String tag, String message);

        void error(String tag, String message, Throwable ex);

        void info(String tag, String message);

        void debug(String tag, String message);

        void trace(String tag, String message);
    }

    /**
     * Receives the HTTP errors that have no dedicated exception, with their status and SAPI error
     * code.
     */
    public interface HttpErrorExceptionNotifier {
        void notifyError(HttpErrorException e);
    }

    private final UrlProvider urlProvider;
    private final LogoutHandler logoutHandler;
    private final ValidationKeyProvider validationKeyProvider;
    private final LogProxy logProxy;
    private final HttpErrorExceptionNotifier httpErrorExceptionNotifier;

    public AuthenticatorInterceptorInterfaces(UrlProvider urlProvider,
                                              LogoutHandler logoutHandler,
                                              ValidationKeyProvider validationKeyProvider,
                                              LogProxy logProxy,
                                              HttpErrorExceptionNotifier httpErrorExceptionNotifier) {
        this.urlProvider = urlProvider;
        this.logoutHandler = logoutHandler;
        this.validationKeyProvider = validationKeyProvider;
        this.logProxy = logProxy;
        this.httpErrorExceptionNotifier = httpErrorExceptionNotifier;
    }

    public UrlProvider getUrlProvider() {
        return urlProvider;
    }

    public LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    public ValidationKeyProvider getValidationKeyProvider() {
        return validationKeyProvider;
    }

    public LogProxy getLogProxy() {
        return logProxy;
    }

    public HttpErrorExceptionNotifier getHttpErrorExceptionNotifier() {
        return httpErrorExceptionNotifier;
    }
}
