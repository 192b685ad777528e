package com.gallavio.platform.timer;

import android.content.Context;

import com.gallavio.platform.TimerHandler;

/**
 * The Android TimerHandler: the application context, and whether timed work may hold a wake lock
 * (a customization choice).
 */
public class AndroidTimerHandler implements TimerHandler {

    private static AndroidTimerHandler instance;

    private final Context context;
    private final boolean wakeLockEnabled;

    private AndroidTimerHandler(Context context, boolean wakeLockEnabled) {
        this.context = context;
        this.wakeLockEnabled = wakeLockEnabled;
    }

    /**
     * Creates the instance; called once at start, before getInstance.
     */
    public static synchronized void initialize(Context context, boolean wakeLockEnabled) {
        instance = new AndroidTimerHandler(context.getApplicationContext(), wakeLockEnabled);
    }

    public static synchronized AndroidTimerHandler getInstance() {
        return instance;
    }
}
