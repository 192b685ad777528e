/*
 * Implements the app's HTTP connection abstraction on OkHttp, holding the state of one request at
 * a time. A caller sets the URL with open, optionally calls setRequestMethod and setRequestHeader,
 * then calls one of the execute overloads. It then reads the code, message, headers, length and
 * body stream through the getters, and calls close to release the body and clear the headers. The
 * HttpClientProvider chosen by the static factory decides whether requests are authenticated and
 * holds the cookie store. cancelOperation may run on another thread, and the volatile call and
 * cancel flag carry that signal to the executing thread.
 */
package com.gallavio.platform.net;

import android.content.Context;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.sapi.exceptions.HttpErrorException;
import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.sapisync.sapi.AuthenticatedHttpClientProviderImpl;
import com.gallavio.sapisync.sapi.NotAuthenticatedHttpClientProviderImpl;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpCookie;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttp3ConnectionAdapter implements HttpConnectionAdapter {

    private static final String TAG_LOG = "OkHttp3ConnectionAdapter";
    private final Context appContext;
    private HttpClientProvider httpClientProvider;

    private Map<String, String> requestHeaders;
    /**
     * execute only distinguishes POST. Any other value, such as PUT, leaves the builder without a
     * method, which OkHttp sends as GET.
     */
    private String requestMethod = "GET";
    private InputStream respInputStream;
    private String url;
    private int responseCode;
    private String responseMessage;
    private Headers responseHeaders;
    private ResponseBody responseBody;
    /**
     * This is -1 until a response body reports a length. performRequest resets only
     * responseHeaders before a call, so after a failure the code, message, length and stream from
     * an earlier request are still returned.
     */
    private long reponseLenght = -1;
    /**
     * Stored so that cancelOperation, running on another thread, can cancel the call that is
     * currently executing.
     */
    private volatile Call call;
    private volatile boolean cancelRequest = false;

    private OkHttp3ConnectionAdapter(Context appContext, HttpClientProvider httpClientProvider) {
        this.appContext = appContext;
        this.httpClientProvider = httpClientProvider;
    }

    public static HttpConnectionAdapter getInstanceForSapi(Context context, Configuration configuration,
                                                            Customization customization) {
        // The SAPI variant builds an authenticated provider from the configuration's credentials
        // provider. The two other factory methods below build identical unauthenticated adapters.
        HttpClientProvider httpClientProvider = AuthenticatedHttpClientProviderImpl.getInstance(configuration.getCredentialsProvider(), configuration, customization, context);
        return new OkHttp3ConnectionAdapter(context, httpClientProvider);
    }

    public static HttpConnectionAdapter getInstanceForSyncML(Context context, Configuration configuration) {
        HttpClientProvider httpClientProvider = NotAuthenticatedHttpClientProviderImpl.getInstance(configuration);
        return new OkHttp3ConnectionAdapter(context, httpClientProvider);
    }

    public static HttpConnectionAdapter getInstanceForNormalConnection(Context context, Configuration configuration) {
        HttpClientProvider httpClientProvider = NotAuthenticatedHttpClientProviderImpl.getInstance(configuration);
        return new OkHttp3ConnectionAdapter(context, httpClientProvider);
    }

    public boolean toggleNetworkLogging() {
        return httpClientProvider.toggleNetworkLogging();
    }

    @Override
    public void resetCookies() {
        // Cookies live in the provider rather than the adapter, so clearing them affects whatever
        // else uses that provider's cookie store.
        httpClientProvider.geCookieProvider().clear();
    }

    @Override
    public List<HttpCookie> getCookies(URL url) {
        return httpClientProvider.geCookieProvider().provide(url);
    }

    @Override
    public void close() throws IOException {
        Log.debug(TAG_LOG, () -> "enter close");

        // Clearing the headers keeps them from leaking into the next request on this adapter.
        // Closing the stream and then the body releases the underlying connection.
        if (requestHeaders != null) {
            requestHeaders.clear();
            requestHeaders = null;
        }

        cancelRequest = false;
        // Dropping the call and resetting the flag lets a cancel aimed at the previous request
        // stop affecting the next one.
        call = null;

        if (respInputStream != null) {
            respInputStream.close();
            respInputStream = null;
        }

        if (responseBody != null) {
            responseBody.close();
            responseBody = null;
            Log.debug(TAG_LOG, () -> "responseBody.close() called");
        }
    }

    @Override
    public void cancelOperation() {
        // Repeated calls do nothing until the flag is reset. If no call exists yet, the flag alone
        // makes performRequest either fail before starting or cancel the call right after creating
        // it.
        if (cancelRequest) {
            return;
        }
        cancelRequest = true;

        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Returns the body stream from the last execute. It is null before any response with a
        // body and after close.
        return respInputStream;
    }

    @Override
    public void open(String url) throws IOException {
        this.url = url;
    }

    /** Executes the request. */
    @Override
    public void execute() throws IOException {
        // A null stream makes a POST go out with an empty body, while other methods send no body.
        this.execute(null, 0L);
    }

    @Override
    public void execute(InputStream is, long streamLen) throws IOException {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Opening url: " + StringUtil.hideSensitiveDataInUrl(url));
            Log.debug(TAG_LOG, "Opening with method " + requestMethod);
        }

        Request.Builder requestBuilder = null;

        // The caller's Content-Type, or binary/octet-stream if none was set, becomes the media
        // type of the streamed body. The header itself is also copied onto the request in
        // performRequest.
        String contentType = (requestHeaders != null) ? requestHeaders.get("Content-Type") : null;
        if (contentType == null) {
            contentType = "binary/octet-stream";
        }

        if ("POST".equals(requestMethod)) {

            if (is != null) {
                RequestBody requestBody = create(MediaType.parse(contentType), is, streamLen);
                requestBuilder = new Request.Builder().url(url).post(requestBody);
            } else {
                // OkHttp refuses a POST without a body, so an empty byte array is sent when there
                // is no stream.
                RequestBody requestBody = RequestBody.create(null, new byte[]{});
                requestBuilder = new Request.Builder().url(url).post(requestBody);
            }
        } else {
            requestBuilder = new Request.Builder().url(url);
        }

        performRequest(requestBuilder);
    }

    private void performRequest(Request.Builder requestBuilder) throws IOException {

        if (cancelRequest) {
            // This throw happens before the try, so the finally block does not reset the flag.
            // Every later request on this adapter then fails the same way until close clears it.
            throw new SocketException("Download cancelled by outside");
        }

        responseHeaders = null;

        // Apply the user request headers if present
        if (requestHeaders != null) {
            Set<String> keys = requestHeaders.keySet();
            for (String key : keys) {
                String value = requestHeaders.get(key);
                // Content-Length is not forwarded
                if (!"Content-Length".equals(key)) {
                    // OkHttp sets Content-Length itself from the RequestBody's contentLength, so a
                    // caller-supplied value is dropped.
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        // Execute the request
        try {
            if (Log.isLoggable(3)) {
                Log.trace(TAG_LOG, "Executing request");
            }

            // The call is stored before it runs so that cancelOperation can reach it. The check
            // just below catches a cancel that arrived in between.
            call = httpClientProvider.getHttpClient().newCall(requestBuilder.build());
            // A cancel that arrived before the call was stored is applied here.
            if (cancelRequest) {
                call.cancel();
            }
            // This runs synchronously through the performance-monitoring wrapper and blocks until
            // the response headers arrive. The body is read later through respInputStream.
            Response response = FirebasePerfOkHttpClient.execute(call);

            // Extract response information
            if (response != null) {

                responseHeaders = response.headers();
                responseCode = response.code();
                responseMessage = response.message();

                // The body stays open and belongs to this adapter until close. Without that close
                // the connection is not returned to the pool.
                responseBody = response.body();
                //if the request errors the response body might not be present
                if (responseBody != null) {
                    respInputStream = responseBody.byteStream();
                    // OkHttp returns -1 here when the length is unknown, for example with a
                    // chunked response.
                    reponseLenght = responseBody.contentLength();
                }
            }
        } catch (InterruptedIOException iioe) {
            Log.debug(TAG_LOG, () -> "Request interrupted due to InterruptedIOException: " + iioe.getMessage());
            throw iioe;
        } catch (IOException ioe) {
            // An HttpErrorException with code 308 is rethrown without an error log. Every other
            // IOException is logged first and then rethrown unchanged.
            if (ioe instanceof HttpErrorException) {
                int errCode = ((HttpErrorException) ioe).getCode();
                if (errCode != 308) {
                    Log.error(TAG_LOG, "IO Exception while executing request, propagating it", ioe);
                }
            } else {
                Log.error(TAG_LOG, "IO Exception while executing request, propagating it", ioe);
            }
            throw ioe;
        } catch (Exception e) {
            // Runtime failures from building or running the call become a plain IOException whose
            // message is the original toString, with no chained cause.
            Log.error(TAG_LOG, "Exception while executing request, wrapping it into IO exception", e);
            throw new IOException(e.toString());
        } finally {
            // Resets the cancel flag after each executed call, whether it succeeded or failed, so
            // a cancel applies to a single request.
            cancelRequest = false;
        }
    }

    /**
     * Builds a RequestBody that streams the caller's InputStream straight to the connection
     * instead of buffering it in memory.
     */
    private static RequestBody create(final MediaType mediaType, final InputStream inputStream, final long length) {
        return new RequestBody() {

            private int count = 0;

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // A non-negative length is used as given. Otherwise available() is used, which may
                // be smaller than the full stream, and on failure -1 makes OkHttp send the body
                // chunked.
                if (length >= 0) {
                    return length;
                }

                try {
                    return inputStream.available();
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // OkHttp may call writeTo more than once, for example when retrying or
                    // following a redirect, and the counter logs each repeat.
                    count++;
                    if (count > 1) {
                        Log.info(TAG_LOG, () -> "SAPI STREAM IS GOING TO BE READ MORE TIMES: " + count);
                    }

                    if (inputStream.markSupported()) {
                        // reset rewinds to the caller's mark so a repeated write starts from the
                        // same point. Without an earlier mark, some streams throw here.
                        inputStream.reset();
                    }

                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    // Closing the Okio source also closes the wrapped InputStream that the caller
                    // passed in.
                    Util.closeQuietly(source);
                }
            }
        };
    }

    @Override
    public void setRequestMethod(String requestMethod) throws IOException {
        this.requestMethod = requestMethod;
    }

    @Override
    public void setRequestHeader(String key, String value) throws IOException {
        // The map is created lazily. A second value for the same key replaces the first, and
        // HashMap gives no order when the headers are applied.
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }

        requestHeaders.put(key, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        return responseCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        return responseMessage;
    }

    @Override
    public long getResponseLength() throws IOException {
        return reponseLenght;
    }

    @Override
    public String getResponseHeader(String key) throws IOException {
        return responseHeaders != null ? responseHeaders.get(key) : null;
    }

    @Override
    public void execute(File file, long streamLen, String attachmentName, String mimeType) throws IOException {

        // A null file sends nothing and returns normally, so the response fields keep their
        // earlier values.
        if (file != null) {
            // This builds a single-part form upload. The attachment name and file name are placed
            // between quotes in Content-Disposition exactly as given.
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + attachmentName + "\"; filename=\"" + file.getName() + "\"");
            // MediaType.parse returns null for a malformed type, and the file part is then sent
            // without a content type.
            MediaType mediaType = MediaType.parse(mimeType);
            RequestBody body = RequestBody.create(mediaType, file);

            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(headers, body).build();

            Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
            performRequest(requestBuilder);
        }
    }

}
