/*
 * Receives the system's low-storage and storage-OK broadcasts and forwards each to the platform
 * space saver; other actions are ignored.
 */
package com.gallavio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;

public class StorageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG_LOG = "StorageBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The return value is discarded, and the call comes before any PlatformFactory lookup, so
        // the receiver can run when the process is started just for this broadcast.
        AppInitializer.i(context);
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            Log.debug(TAG_LOG, () -> "Low device storage intent has been received.");
            PlatformFactory.getSpaceSaver().handleLowSpaceSignal();
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            Log.debug(TAG_LOG, () -> "Ok device storage (not low) intent has been received");
            PlatformFactory.getSpaceSaver().handleOkSpaceSignal();
        }
    }
}
