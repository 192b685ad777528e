package com.gallavio.android;

import android.app.Activity;

import com.gallavio.android.activities.AndroidDisplayManager;

/**
 * Tells the display manager when a screen leaves the foreground.
 */
public class ActivityMonitor {

    private ActivityMonitor() {
    }

    public static void onActivityPaused(Activity activity) {
        AndroidDisplayManager.from(activity).pauseActivity(activity);
    }
}
