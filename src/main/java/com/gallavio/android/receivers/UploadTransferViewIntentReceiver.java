package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavio.android.widget.transfer.notification.UploadTransferNotification;
import com.gallavio.client.controller.Controller;
import com.gallavio.transfer.TransferViewIntent;

/**
 * Receives the taps on the upload notification's actions and hands the TransferViewIntent they carry
 * to the notification, which passes it on to its view model.
 */
public class UploadTransferViewIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object viewIntent = intent.getSerializableExtra(UploadTransferNotification.EXTRA_VIEW_INTENT);
        if (viewIntent instanceof TransferViewIntent) {
            UploadTransferNotification.getInstance(context.getApplicationContext(), Controller.getInstance().getConfiguration())
                    .sendTransferViewIntent((TransferViewIntent) viewIntent);
        }
    }
}
