/*
 * Starts the transfer service class given at construction from the stored context, and is itself
 * the injectable start hook for the transfer engine.
 */
package com.gallavio.transfer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gallavio.transfer.TransferServiceSchedulerI;

public class TransferServiceScheduler implements TransferServiceSchedulerI {

    private final Context context;
    private final Class<? extends TransferService> cls;

    public static TransferServiceSchedulerI from(Context context, Class<? extends TransferService> cls) {
        return new TransferServiceScheduler(context, cls);
    }

    public TransferServiceScheduler(Context context, Class<? extends TransferService> cls) {
        this.context = context;
        this.cls = cls;
    }

    @Override
    public void start() {
        Intent intent = new Intent(context, cls);
        // From Android O onward, background apps cannot start ordinary services.
        // startForegroundService is used there, and the service must then call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
