/*
 * Checks whether a URL answers a plain GET with 200 OK, and logs any I/O failure at info level
 * with the credentials in the URL masked.
 */
package com.gallavio.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final String TAG_LOG = "HttpUtil";

    /**
     * true when a GET of the url answers 200 OK.
     */
    public static boolean isAvailable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, such as 204 or 404, gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.info(TAG_LOG, "Cannot reach " + StringUtil.hideSensitiveDataInUrl(url), e);
            return false;
        } finally {
            if (connection != null) {
                // Runs on both the success and the failure path.
                connection.disconnect();
            }
        }
    }
}
