/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * RealTimesSDK: start-up of the SDK with the app's licence key; here the key is only checked to be
 * present.
 */
package com.real.realtimes;

import android.content.Context;
import android.util.Log;

public class RealTimesSDK {

    private static final String TAG = "RealTimesSDK";

    private RealTimesSDK() {
    }

    public static void initialize(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("Empty RealTimes app key");
        }
        Log.i(TAG, "Initialized without a story engine");
    }
}
