/*
 * Turns an invalid-credentials logout into one analytics event, LOGOUT_INVALID_CREDENTIALS, whose
 * ACTION extra carries the localized text of the user notification.
 */
package com.gallavio.client.controller.logout;

import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.client.localization.Localization;

/**
 * Reports a logout for invalid credentials to the analytics monitor, with the message the user is
 * shown for it.
 */
public class MonitorNotificationInvalidCredentialsLogoutListener implements IInvalidCredentialsLogoutListener {

    private final Monitor monitor;
    private final Localization localization;

    public MonitorNotificationInvalidCredentialsLogoutListener(Monitor monitor, Localization localization) {
        this.monitor = monitor;
        this.localization = localization;
    }

    @Override
    public void onInvalidCredentialsLogout() {
        AnalyticsExtras extras = new AnalyticsExtras();
        // The extra holds the translated text rather than the key, so the reported value follows
        // the app's current language.
        extras.put(ExtraKey.ACTION, localization.getLanguage("notification_invalid_credentials"));
        monitor.sendEvent(Event.LOGOUT_INVALID_CREDENTIALS, extras);
    }
}
