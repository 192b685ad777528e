package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the user swipes the upload notification away. The notification then leaves paused,
 * failed and blocked states unshown until an active transfer resets the flag.
 */
public class UploadNotificationDismissedReceiver extends BroadcastReceiver {

    private static volatile boolean transferNotificationDismissed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        transferNotificationDismissed = true;
    }

    public static boolean isTransferNotificationDismissed() {
        return transferNotificationDismissed;
    }

    public static void resetDismissedTransferStatus() {
        transferNotificationDismissed = false;
    }
}
