package com.gallavio.util;

import android.webkit.WebViewClient;

public class WebviewHelper {

    /**
     * true for the WebViewClient error codes of a failed connection (host lookup, connect,
     * timeout, I/O).
     */
    public static boolean isNetworkError(int errorCode) {
        return errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_IO;
    }
}
