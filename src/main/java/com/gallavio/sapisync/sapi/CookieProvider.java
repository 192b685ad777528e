/*
 * Adapts an OkHttp CookieJar to the CookieProviderI interface. It exposes the jar itself, clears
 * it when the jar supports that, and converts the cookies stored for a URL into
 * java.net.HttpCookie objects.
 */
package com.gallavio.sapisync.sapi;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.gallavio.sapi.network.CookieProviderI;

import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieProvider {

    public static CookieProviderI from(final CookieJar cookieJar) {
        return new CookieProviderFromCookieJar(cookieJar);
    }

    private static class CookieProviderFromCookieJar implements CookieProviderI {

        private final CookieJar cookieJar;

        public CookieProviderFromCookieJar(final CookieJar cookieJar) {
            this.cookieJar = cookieJar;
        }

        @Override
        public void clear() {
            // Jars that are not ClearableCookieJar are left untouched, and no error is raised.
            if (cookieJar instanceof ClearableCookieJar) {
                ((ClearableCookieJar) cookieJar).clear();
            }
        }

        @Override
        public CookieJar getCookieJar() {
            return this.cookieJar;
        }

        @Override
        public List<HttpCookie> provide(URL url) {
            // Only the host and scheme are copied, so the lookup uses the root path with the
            // scheme's default port. Cookies scoped to a narrower path do not match.
            final HttpUrl httpUrl = new HttpUrl.Builder().host(url.getHost()).scheme(url.getProtocol()).build();
            final List<HttpCookie> httpCookies = new ArrayList<>();
            for (final Cookie cookie : cookieJar.loadForRequest(httpUrl)) {
                final HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
                httpCookie.setDomain(cookie.domain());
                // Converts the absolute expiry in milliseconds into remaining seconds, never below
                // zero. An expiry 90,500 ms ahead gives 90 s, and an already expired cookie gives
                // 0.
                httpCookie.setMaxAge(Math.max(0L, (cookie.expiresAt() - System.currentTimeMillis()) / 1000L));
                httpCookies.add(httpCookie);
            }
            return httpCookies;
        }
    }
}
