package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavio.android.work.media.autoimport.troubleshooting.AutoImportTroubleshootingNotification;

/**
 * Receives the broadcasts of the auto-import troubleshooting notification (tap and swipe) and hands
 * them to the notification.
 */
public class AutoImportTroubleshootingIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AutoImportTroubleshootingNotification.getInstance().handle(intent);
    }
}
