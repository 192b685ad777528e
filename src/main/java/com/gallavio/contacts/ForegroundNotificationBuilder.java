package com.gallavio.contacts;

import android.app.Notification;
import android.content.Context;

/**
 * The notification shown while the contacts sync service runs in the foreground.
 */
public interface ForegroundNotificationBuilder {

    Notification build(Context context);
}
