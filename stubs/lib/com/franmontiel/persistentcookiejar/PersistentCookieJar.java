/*
 * Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar, served only by
 * JitPack, not by any registry this project reaches): a small working replacement written from
 * the app's callers and the okhttp3.CookieJar API.
 * PersistentCookieJar: an okhttp3.CookieJar that keeps every cookie in a SetCookieCache and writes
 * the persistent ones (those with an expiry) through a CookiePersistor, so they outlast the
 * process. Expired cookies are never sent, and are dropped from the cache and the persistence.
 */
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements ClearableCookieJar {

    private final SetCookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        loadPersisted();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);

        long now = System.currentTimeMillis();
        List<Cookie> toSave = new ArrayList<>();
        List<Cookie> toRemove = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (isExpired(cookie, now)) {
                toRemove.add(cookie);
            } else if (cookie.persistent()) {
                toSave.add(cookie);
            }
        }
        if (!toRemove.isEmpty()) {
            persistor.removeAll(toRemove);
        }
        if (!toSave.isEmpty()) {
            persistor.saveAll(toSave);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> matching = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (isExpired(cookie, now)) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        return matching;
    }

    @Override
    public synchronized void clearSession() {
        cache.clear();
        loadPersisted();
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }

    /** Puts the persisted cookies in the cache, dropping any that have expired meanwhile. */
    private void loadPersisted() {
        long now = System.currentTimeMillis();
        List<Cookie> live = new ArrayList<>();
        List<Cookie> expired = new ArrayList<>();
        for (Cookie cookie : persistor.loadAll()) {
            if (isExpired(cookie, now)) {
                expired.add(cookie);
            } else {
                live.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        cache.addAll(live);
    }

    private static boolean isExpired(Cookie cookie, long now) {
        return cookie.expiresAt() < now;
    }
}
