/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics 2.x; an outside
 * crash-reporting service, not served by any registry). Nothing is sent anywhere: reports go to
 * android.util.Log under the tag "Crashlytics". Only the members the app calls are here:
 * logException, setUserIdentifier, getInstance and crash.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static final Crashlytics INSTANCE = new Crashlytics();

    private static volatile String userIdentifier;

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Records a non-fatal exception: here it is written to the log with the user identifier, if
     * one was set.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception (user " + userIdentifier + ")", throwable);
    }

    /**
     * Sets the identifier attached to later reports; it is kept in memory only.
     */
    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "User identifier set");
    }

    /**
     * Crashes the app on purpose, as the real library does, to try out crash reporting.
     */
    public void crash() {
        throw new RuntimeException("Crash forced through Crashlytics.crash()");
    }
}
