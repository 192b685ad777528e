/*
 * Supplies cookies for a URL, the OkHttp cookie jar the clients use, and a way to clear stored
 * cookies.
 */
package com.gallavio.sapi.network;

import java.net.HttpCookie;
import java.net.URL;
import java.util.List;

import okhttp3.CookieJar;

public interface CookieProviderI {
    List<HttpCookie> provide(URL url);
    CookieJar getCookieJar();
    void clear();
}
