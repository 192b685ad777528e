/*
 * Stand-in for the build-generated holder of the hidden OAuth2 client keys (ciphertext, key and IV
 * as Base64, read by AndroidCustomization). The real values are made by the product's build and are
 * not in the first commit; none are put in their place, so every field is empty.
 */
package com.gallavio.androidsync;

public final class OAuthKeys {

    private OAuthKeys() {
    }

    public static final class ClientId {
        public static final String encrypted = "";
        public static final String key = "";
        public static final String iv = "";
    }

    public static final class ClientSecret {
        public static final String encrypted = "";
        public static final String key = "";
        public static final String iv = "";
    }
}
