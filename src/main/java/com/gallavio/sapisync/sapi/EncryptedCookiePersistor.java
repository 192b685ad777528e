/*
 * Stores OkHttp cookies in one private preferences file, one entry per cookie, keyed by a string
 * built from the cookie's scheme, domain, path, name and host-only flag, so that saving a cookie
 * with the same key overwrites the older one. Each value is the cookie's JSON, encrypted with
 * AES-GCM under a key kept in a second preferences file and read or generated lazily on the first
 * encrypt or decrypt. Every public method is synchronized on the instance, which also keeps key
 * generation to a single run per instance. loadAll decrypts and rebuilds each entry and deletes
 * those that fail, so entries written under a lost key disappear on the next load.
 */
package com.gallavio.sapisync.sapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.gallavio.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cookie;

/**
 * Keeps the session cookies in the app's private preferences, each one encrypted (AES-GCM) with a
 * key the app makes on first use and keeps in its own private storage. A cookie that cannot be
 * read back (e.g. after the key was lost) is dropped.
 */
public class EncryptedCookiePersistor implements CookiePersistor {

    private static final String TAG_LOG = EncryptedCookiePersistor.class.getSimpleName();

    private static final String COOKIES_PREFS = "sapi_cookies";
    private static final String KEY_PREFS = "sapi_cookies_key";
    private static final String KEY_NAME = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SharedPreferences cookies;
    private final SharedPreferences keyStore;
    private SecretKey key;

    public EncryptedCookiePersistor(Context context) {
        this.cookies = context.getSharedPreferences(COOKIES_PREFS, Context.MODE_PRIVATE);
        this.keyStore = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized List<Cookie> loadAll() {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : cookies.getAll().entrySet()) {
            try {
                // The value is cast to String first; a non-string value, bad Base64, a failed GCM
                // tag check or JSON missing a field all land in the catch below.
                result.add(fromJson(new JSONObject(decrypt((String) entry.getValue()))));
            } catch (Exception e) {
                Log.error(TAG_LOG, "Dropping a stored cookie that cannot be read", e);
                // The bad entry is removed so it is not retried on every load, and the loop goes
                // on with the remaining entries.
                cookies.edit().remove(entry.getKey()).apply();
            }
        }
        return result;
    }

    @Override
    public synchronized void saveAll(Collection<Cookie> toSave) {
        SharedPreferences.Editor editor = cookies.edit();
        for (Cookie cookie : toSave) {
            try {
                // A cookie that fails to encrypt is logged and skipped; the others still go into
                // the same editor and are written together by the single apply.
                editor.putString(identity(cookie), encrypt(toJson(cookie).toString()));
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot store a cookie", e);
            }
        }
        editor.apply();
    }

    @Override
    public synchronized void removeAll(Collection<Cookie> toRemove) {
        SharedPreferences.Editor editor = cookies.edit();
        for (Cookie cookie : toRemove) {
            // Removal uses the same identity as saveAll, so it only hits an entry whose scheme,
            // domain, path, name and host-only flag all match.
            editor.remove(identity(cookie));
        }
        editor.apply();
    }

    @Override
    public synchronized void clear() {
        cookies.edit().clear().apply();
    }

    private static String identity(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name()
                + (cookie.hostOnly() ? "|host" : "");
    }

    private static JSONObject toJson(Cookie cookie) throws Exception {
        return new JSONObject()
                .put("name", cookie.name())
                .put("value", cookie.value())
                .put("expiresAt", cookie.expiresAt())
                .put("domain", cookie.domain())
                .put("path", cookie.path())
                .put("secure", cookie.secure())
                .put("httpOnly", cookie.httpOnly())
                .put("hostOnly", cookie.hostOnly());
    }

    private static Cookie fromJson(JSONObject json) throws Exception {
        Cookie.Builder builder = new Cookie.Builder()
                .name(json.getString("name"))
                .value(json.getString("value"))
                .expiresAt(json.getLong("expiresAt"))
                .path(json.getString("path"));
        // The host-only flag picks which builder call sets the domain, so a reloaded cookie keeps
        // that flag and with it the identity it was saved under.
        if (json.getBoolean("hostOnly")) {
            builder.hostOnlyDomain(json.getString("domain"));
        } else {
            builder.domain(json.getString("domain"));
        }
        if (json.getBoolean("secure")) {
            builder.secure();
        }
        if (json.getBoolean("httpOnly")) {
            builder.httpOnly();
        }
        return builder.build();
    }

    private String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // A fresh random IV per call, then the ciphertext with GCM's 16-byte tag appended: a
        // 20-byte JSON becomes 12 + 20 + 16 = 48 bytes, or 64 Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String decrypt(String stored) throws GeneralSecurityException {
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first IV_LENGTH bytes are taken as the IV and the rest as ciphertext plus tag; a
        // wrong key or changed bytes makes doFinal throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /** The key of this install, made and stored on first use. */
    private SecretKey getKey() throws GeneralSecurityException {
        // Read or made once per instance and then kept in the field; it is reached only through
        // the synchronized public methods.
        if (key == null) {
            String stored = keyStore.getString(KEY_NAME, null);
            if (stored != null) {
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                // When no key is stored a new 256-bit one is written; cookies encrypted under an
                // earlier key then fail to decrypt and loadAll drops them.
                keyStore.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            }
        }
        return key;
    }
}
