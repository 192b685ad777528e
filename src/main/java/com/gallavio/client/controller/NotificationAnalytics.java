package com.gallavio.client.controller;

import android.content.Intent;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;

import java.util.Locale;

/**
 * Tracks the opening of the app from a notification. The display manager puts the notification's
 * event in the intent it opens; the screen opened hands that intent here.
 */
public class NotificationAnalytics {

    /** The intent extra holding the event (the display manager's EXTRA_NOTIFICATION_EVENT). */
    public static final String EXTRA_NOTIFICATION_EVENT = "EXTRA_NOTIFICATION_EVENT";

    public enum Events {
        CHANGED_CREDENTIALS,
        NEW_STUFF_IN_FAMILY,
        CREATE_FAMILY,
        NEW_MEMBER_IN_FAMILY,
        GRACE_PERIOD,
        THIS_DEVICE,
        MY_CONNECTIONS,
        FREE_UP_STORAGE,
        CREATE_BLOG,
        NEW_HIGHLIGHT_MULTIPLE,
        NEW_HIGHLIGHT_UNKNOWN,
        NEW_HIGHLIGHT_FLASHBACK,
        NEW_HIGHLIGHT_FLASHBACK_MOVIE,
        NEW_HIGHLIGHT_EVENT,
        NEW_HIGHLIGHT_EVENT_MOVIE,
        NEW_ITEMS_IN_LABEL,
        NEW_USERS_IN_LABEL,
        FACE_CONSENT,
        EMAIL_VALIDATION,
        NEW_PIC_OF_THE_DAY
    }

    public static void trackIntent(Intent intent) {
        if (intent != null) {
            trackNotificationOpened(intent);
        }
    }

    /**
     * Sends the notification-opened event once: the event is removed from the intent, so a
     * screen created again from it does not count twice.
     */
    public static void trackNotificationOpened(Intent intent) {
        Object event = intent.getSerializableExtra(EXTRA_NOTIFICATION_EVENT);
        if (event instanceof Events) {
            intent.removeExtra(EXTRA_NOTIFICATION_EVENT);
            AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.ORIGIN, ((Events) event).name().toLowerCase(Locale.ROOT));
            Analytics.monitor.sendEvent(Event.NOTIFICATION_OPENED, extras);
        }
    }
}
