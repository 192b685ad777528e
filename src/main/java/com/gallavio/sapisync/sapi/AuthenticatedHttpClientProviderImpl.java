/*
 * Builds and caches one authenticated HTTP client provider for server API calls. getInstance
 * creates it lazily through create. create picks an authentication interceptor from the
 * credentials type and the login screen setting. It then joins that interceptor with the user
 * agent, an encrypted persistent cookie store, the device and cache details from
 * BaseHttpClientProviderImpl, a roaming interceptor and a logging interceptor. The interceptor
 * callbacks share state through the SapiStore singleton, which holds the validation key, and
 * through the bus, which carries logout requests.
 */
package com.gallavio.sapisync.sapi;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.HttpErrorExceptionObserver;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.sso.SSOManager;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.network.AuthenticatedHttpClientProvider;
import com.gallavio.sapi.network.CookieProviderI;
import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorFactory;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sync.LogoutTrigger;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusService;

import okhttp3.CookieJar;
import okhttp3.Interceptor;

public class AuthenticatedHttpClientProviderImpl extends BaseHttpClientProviderImpl {

    /**
     * Marked volatile so that the double-checked read in getInstance sees a fully built provider
     * published by another thread.
     */
    private static volatile HttpClientProvider instance = null;

    /**
     * The arguments only matter on the first successful call. Later calls return the cached
     * provider and ignore their arguments, even when they differ.
     */
    public static HttpClientProvider getInstance(
            final CredentialsProvider credentialsProvider,
            final Configuration configuration,
            final Customization customization,
            final Context context
    ) {
        // The unlocked check skips locking once the provider exists. The second check inside the
        // lock stops two racing threads from both calling create.
        if(instance == null) {
            synchronized (AuthenticatedHttpClientProvider.class) {
                if (instance == null) instance = create(credentialsProvider, configuration, customization, context);
            }
        }
        return instance;
    }

    private static HttpClientProvider create(
            final CredentialsProvider credentialsProvider,
            final Configuration configuration,
            final Customization customization,
            final Context context
    ) {
        // The cache info may be null when the configuration has no cache directory. The logging
        // interceptor is attached after construction through withLoggingInterceptor.
        return new AuthenticatedHttpClientProvider(
                createAuthenticatorInterceptor(credentialsProvider, customization, configuration, context),
                configuration.getUserAgent(),
                createCookieProvider(context),
                createDeviceInfo(configuration),
                createCacheInfo(configuration),
                new RoamingInterceptor()
        ).withLoggingInterceptor(new LoggingInterceptor());
    }

    /**
     * Basic credentials are checked first, so a provider that reports both types gets the basic
     * interceptor. OAuth2 with the SSO screen type gets a token interceptor driven by an
     * OAuth2TokenManager; other OAuth2 screens use the plain OAuth2 interceptor. Neither type
     * throws IllegalArgumentException, which escapes getInstance and leaves instance null.
     */
    private static Interceptor createAuthenticatorInterceptor(final CredentialsProvider credentialsProvider, final Customization customization,
                                                              final Configuration configuration, final Context context) {
        if (credentialsProvider.isBasicCredentials()) {
            return AuthenticatorInterceptorFactory
                    .createBasicAuthenticatorInterceptor(credentialsProvider, createAuthenticatorInterceptorInterfaces(configuration));
        } else if (credentialsProvider.isOAuth2Credentials()) {
            if (customization.getOauthLoginScreenType() == Customization.OAuthLoginScreenType.SSO) {
                final OAuth2Authenticator oauth2Authenticator = createOAuth2AuthenticatorForSSO(context);
                return AuthenticatorInterceptorFactory
                        .createClientBasedTokenInterceptor(new OAuth2TokenManager(credentialsProvider, oauth2Authenticator), createAuthenticatorInterceptorInterfaces(configuration));
            } else {
                return AuthenticatorInterceptorFactory
                        .createOAuth2Interceptor(credentialsProvider, createAuthenticatorInterceptorInterfaces(configuration));
            }
        } else {
            throw new IllegalArgumentException("Invalid CredentialsProvider");
        }
    }

    /**
     * The authenticator class comes from a fresh SSOManager and is built reflectively through its
     * no-argument constructor. Any failure is rethrown as a RuntimeException with a fixed message,
     * including a class that is not an OAuth2Authenticator.
     */
    private static OAuth2Authenticator createOAuth2AuthenticatorForSSO(final Context context) {
        try {
            final SSOManager ssoManager = SSOManager.getNewInstance();
            final OAuth2Authenticator oauth2Authenticator = (OAuth2Authenticator) ssoManager.getOAuth2AuthenticatorClass().newInstance();
            // The context is set here because reflective construction cannot pass it in.
            oauth2Authenticator.setContext(context);
            return oauth2Authenticator;
        } catch (Exception ex) {
            throw new RuntimeException("Cannot create the OAuth2Authentication instance");
        }
    }

    /**
     * Each call builds a new callback bundle, so every interceptor branch gets its own. The base
     * address is read through a method reference, so each use sees the configuration's current
     * value.
     */
    private static AuthenticatorInterceptorInterfaces createAuthenticatorInterceptorInterfaces(Configuration configuration) {
        return new AuthenticatorInterceptorInterfaces(
                configuration::getBaseServerAddress,
                logoutTrigger -> BusService.sendMessage(new LogoutTrigger(logoutTrigger)),
                new AuthenticatorInterceptorInterfaces.ValidationKeyProvider() {
                    @Override
                    public String getValidationKey() {
                        // The key is read from and written to the shared SapiStore singleton, so
                        // every interceptor sees the same latest value.
                        return SapiStore.getInstance().getValidationKey();
                    }

                    @Override
                    public void updateValidationKey(final String validationKey) {
                        SapiStore.getInstance().updateValidationKey(validationKey);
                    }
                },
                new AuthenticatorInterceptorInterfaces.LogProxy() {
                    @Override
                    public void error(String tag, String message) {
                        Log.error(tag, () -> message);
                    }

                    @Override
                    public void error(String tag, String message, Throwable ex) {
                        Log.error(tag, () -> message, ex);
                    }

                    @Override
                    public void info(String tag, String message) {
                        Log.info(tag, () -> message);
                    }

                    @Override
                    public void debug(String tag, String message) {
                        Log.debug(tag, () -> message);
                    }

                    @Override
                    public void trace(String tag, String message) {
                        Log.trace(tag, () -> message);
                    }
                },
                e -> HttpErrorExceptionObserver.Factory.getDefaultInstance().pushHttpErrorException(e)
        );
    }

    /**
     * Because PersistentCookieJar is a ClearableCookieJar, the clear method of the resulting
     * provider actually empties this jar.
     */
    private static CookieProviderI createCookieProvider(final Context context) {
        return CookieProvider.from(createPersistentCookieJar(context));
    }

    private static CookieJar createPersistentCookieJar(final Context context) {
        // SetCookieCache keeps cookies in memory, while EncryptedCookiePersistor stores them so
        // they survive restarts.
        return new PersistentCookieJar(new SetCookieCache(), new EncryptedCookiePersistor(context));
    }
}
