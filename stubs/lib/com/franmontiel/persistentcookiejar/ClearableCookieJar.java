/*
 * Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar, served only by
 * JitPack, not by any registry this project reaches): a small working replacement written from
 * the app's callers and the okhttp3.CookieJar API.
 * ClearableCookieJar: a CookieJar whose cookies can be dropped, the session ones only or all.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops the cookies that were never persisted (session cookies); persisted ones stay. */
    void clearSession();

    /** Drops every cookie, in memory and in the persistence. */
    void clear();
}
