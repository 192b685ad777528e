/*
 * Stamps every outgoing request with X-deviceid and X-devicename headers taken from the
 * constructor, and passes requests through unchanged when either value is missing.
 */
package com.gallavio.sapi.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceInterceptor implements Interceptor {

    private static final String HEADER_DEVICE_ID = "X-deviceid";
    private static final String HEADER_DEVICE_NAME = "X-devicename";

    private String mDeviceId;
    private String mDeviceName;

    public DeviceInterceptor(String deviceId, String deviceName) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Both headers are sent together or not at all, so a null in either value skips both.
        if (mDeviceId == null || mDeviceName == null) {
            return chain.proceed(chain.request());
        }
        Request original = chain.request();

// Request customization: add request headers
        Request.Builder requestBuilder = new Request.Builder()
                .headers(original.headers())
                .addHeader(HEADER_DEVICE_ID, mDeviceId)
                .addHeader(HEADER_DEVICE_NAME, mDeviceName)
                .method(original.method(), original.body())
                .url(original.url());
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
