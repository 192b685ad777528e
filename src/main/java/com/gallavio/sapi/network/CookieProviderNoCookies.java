/*
 * Cookie provider that keeps nothing. provide returns null rather than an empty list, the jar is
 * OkHttp's NO_COOKIES, which neither stores nor sends cookies, and clear does nothing.
 */
package com.gallavio.sapi.network;

import java.net.HttpCookie;
import java.net.URL;
import java.util.List;

import okhttp3.CookieJar;

public class CookieProviderNoCookies implements CookieProviderI {
    @Override
    public List<HttpCookie> provide(URL url) {
        return null;
    }

    @Override
    public CookieJar getCookieJar() {
        return CookieJar.NO_COOKIES;
    }

    @Override
    public void clear() {
    }
}
