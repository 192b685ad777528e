/*
 * Lazily builds and caches one OkHttp client with one-minute timeouts, the provider's cookie jar,
 * an optional disk cache and a fixed chain of interceptors. getHttpClient creates the client on
 * first use under double-checked locking. toggleNetworkLogging swaps the cached client for a
 * rebuilt copy with the logging interceptor added or removed. Callers that already hold a client
 * keep the old one. Subclasses change only the starting builder through getOkHttpClientBuilder.
 */
package com.gallavio.sapi.network;

import com.gallavio.sapi.network.interceptor.AddRequestIdInterceptor;
import com.gallavio.sapi.network.interceptor.AddUserAgentInterceptor;
import com.gallavio.sapi.network.interceptor.DeviceInterceptor;
import com.gallavio.security.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseHttpClientProvider implements HttpClientProvider {
    /**
     * Static, so creation and replacement of the client in every provider instance and subclass
     * serialize on this one monitor, although each instance keeps its own client.
     */
    private static final Object clientLocker = new Object();

    private final String userAgent;
    private final DeviceInfo deviceInfo;
    private final CookieProviderI cookieProvider;
    private final CacheInfo cacheInfo;
    private Interceptor roamingInterceptor;
    private Interceptor loggingInterceptor;
    /**
     * Tracks whether the currently cached client contains the logging interceptor; it starts
     * false.
     */
    private boolean loggingInterceptorEnabled;
    /**
     * Volatile so the unlocked first check in getHttpClient sees a fully built client published by
     * another thread.
     */
    private volatile OkHttpClient httpClient;

    public BaseHttpClientProvider(@NotNull String userAgent, @NotNull DeviceInfo deviceInfo, @NotNull CookieProviderI cookieProvider, @Nullable CacheInfo cacheInfo, @NotNull Interceptor roamingInterceptor) {
        this.userAgent = userAgent;
        this.deviceInfo = deviceInfo;
        this.cookieProvider = cookieProvider;
        this.cacheInfo = cacheInfo;
        this.roamingInterceptor = roamingInterceptor;
    }

    /**
     * Returns this for chaining. Until an interceptor is set here, toggleNetworkLogging changes
     * nothing.
     */
    public BaseHttpClientProvider withLoggingInterceptor(Interceptor loggingInterceptor) {
        this.loggingInterceptor = loggingInterceptor;
        return this;
    }

    /**
     * Appended after whatever the subclass builder already holds, in this order: roaming, device,
     * request id, then user agent.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = getOkHttpClientBuilder();

        builder.addInterceptor(roamingInterceptor);
        builder.addInterceptor(getDeviceInterceptor());
        builder.addInterceptor(new AddRequestIdInterceptor());
        builder.addInterceptor(new AddUserAgentInterceptor(userAgent));

        return builder.build();
    }

    @Override
    public OkHttpClient getHttpClient() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a client.
        if (httpClient == null) {
            synchronized (clientLocker) {
                if (httpClient == null) {
                    httpClient = createHttpClient();
                }
            }
        }

        return httpClient;
    }

    @Override
    public CookieProviderI geCookieProvider() {
        return cookieProvider;
    }

    @Override
    public boolean toggleNetworkLogging() {
        // With no logging interceptor set, the client is left unchanged and the current flag,
        // false unless set earlier, is returned.
        if (loggingInterceptor != null) {
            if (loggingInterceptorEnabled) {
                removeInterceptor(loggingInterceptor);
                loggingInterceptorEnabled = false;
            } else {
                addInterceptor(loggingInterceptor);
                loggingInterceptorEnabled = true;
            }
        }
        return loggingInterceptorEnabled;
    }

    // the client is replaced by a new one built from the current reference
    private void addInterceptor(Interceptor interceptor) {
        // The interceptor is appended last, after the user agent interceptor, so it sees the
        // request with every earlier header already added.
        internalSetNewHttpClient(getHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .build());
    }

    private void removeInterceptor(Interceptor interceptor) {
        OkHttpClient.Builder builder = getHttpClient().newBuilder();
        // Removes by equality from the builder's own list; the remaining interceptors keep their
        // order.
        builder.interceptors().remove(interceptor);
        internalSetNewHttpClient(builder.build());
    }

    private void internalSetNewHttpClient(OkHttpClient newHttpClient) {
        synchronized (clientLocker) {
            this.httpClient = newHttpClient;
        }
    }

    private DeviceInterceptor getDeviceInterceptor() {
        String deviceIdHeader = deviceInfo.getDeviceId();
        // Only the device name is Base64 encoded, from its UTF-8 bytes; the device id goes into
        // the header unchanged.
        String deviceNameHeader = convertToB64(deviceInfo.getDeviceName());
        return new DeviceInterceptor(deviceIdHeader, deviceNameHeader);
    }

    // returns null if the input cannot be encoded
    private String convertToB64(String input) {
        String b64 = null;
        try {
            b64 = Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), false);
        } catch (Exception e) {
        }
        return b64;
    }

    /**
     * Connect, read and write timeouts are each 1 minute. A disk cache is attached only when
     * cacheInfo was supplied.
     */
    protected OkHttpClient.Builder getOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(COMMON_READ_TIMEOUT, TimeUnit.MINUTES)
                .writeTimeout(COMMON_WRITE_TIMEOUT, TimeUnit.MINUTES)
                .connectTimeout(COMMON_CONNECT_TIMEOUT, TimeUnit.MINUTES)
                .cookieJar(cookieProvider.getCookieJar());

        if (cacheInfo != null) {
            return builder.cache(new Cache(cacheInfo.getCacheDir(), cacheInfo.getCacheSize()));
        }
        return builder;
    }
}
