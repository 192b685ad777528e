/*
 * Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar, served only by
 * JitPack, not by any registry this project reaches): a small working replacement written from
 * the app's callers and the okhttp3.CookieJar API.
 * CookiePersistor: where PersistentCookieJar keeps its persistent cookies between processes (the
 * app implements it in its own EncryptedCookiePersistor). A cookie is identified by name, domain,
 * path, secure and host-only: saving one replaces a stored cookie with the same identity, and
 * removing one removes the stored cookie with that identity.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
