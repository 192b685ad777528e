package com.gallavio.sapisync.sapi;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.sapi.network.NotAuthenticatedHttpClientProvider;

/**
 * Builds the one process-wide HTTP client provider for calls that carry no credentials (SyncML,
 * plain downloads, sign-up): user agent, device and cache info, roaming handling and a logging
 * interceptor, without cookies.
 */
public class NotAuthenticatedHttpClientProviderImpl extends BaseHttpClientProviderImpl {

    private static volatile HttpClientProvider instance = null;

    /**
     * Only the call that creates the provider uses the configuration.
     */
    public static HttpClientProvider getInstance(final Configuration configuration) {
        if (instance == null) {
            synchronized (NotAuthenticatedHttpClientProviderImpl.class) {
                if (instance == null) {
                    instance = new NotAuthenticatedHttpClientProvider(
                            configuration.getUserAgent(),
                            createDeviceInfo(configuration),
                            createCacheInfo(configuration),
                            new RoamingInterceptor()
                    ).withLoggingInterceptor(new LoggingInterceptor());
                }
            }
        }
        return instance;
    }
}
