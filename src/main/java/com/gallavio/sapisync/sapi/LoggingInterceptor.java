package com.gallavio.sapisync.sapi;

import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writes each call to the app log: method and URL (sensitive parameters hidden), then the status
 * and the time it took. Bodies and headers are not logged.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG_LOG = "HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = StringUtil.hideSensitiveDataInUrl(request.url().toString());
        Log.info(TAG_LOG, () -> "--> " + request.method() + " " + url);
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            long millis = (System.nanoTime() - start) / 1000000;
            Log.info(TAG_LOG, () -> "<-- " + response.code() + " " + url + " (" + millis + " ms)");
            return response;
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "<-- failed " + url, e);
            throw e;
        }
    }
}
