/*
 * Stand-in for Firebase's FirebaseRemoteConfigSettings (com.google.firebase:firebase-config; an
 * outside service, not served by any registry). The app only builds the default settings, so the
 * Builder has no setters: new Builder().build().
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
