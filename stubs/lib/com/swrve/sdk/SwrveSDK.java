/*
 * Stand-in for Swrve's SwrveSDK (com.swrve.sdk.android:swrve-core; an outside analytics service,
 * not served by any registry). No network: events and user properties are written to
 * android.util.Log under the tag "SwrveSDK", and identify answers through onError because there is
 * no Swrve service to identify the user with. Only the members the app calls are here: identify,
 * event and userUpdate.
 */
package com.swrve.sdk;

import android.util.Log;

import java.util.Map;

public class SwrveSDK {

    private static final String TAG = "SwrveSDK";

    /** Response code given to onError: no HTTP exchange took place. */
    private static final int NO_SERVICE = -1;

    private SwrveSDK() {
    }

    public static void identify(String userId, SwrveIdentityResponse response) {
        Log.i(TAG, "identify: no Swrve service in this build, the user is not identified");
        if (response != null) {
            response.onError(NO_SERVICE, "Swrve service not available");
        }
    }

    public static void event(String name, Map<String, String> payload) {
        Log.d(TAG, "event " + name + " " + payload);
    }

    public static void userUpdate(Map<String, String> attributes) {
        Log.d(TAG, "userUpdate " + attributes);
    }
}
