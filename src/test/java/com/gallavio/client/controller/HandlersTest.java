/*
 * Tests four small notification and error helpers, each on its own. RecordingMonitor keeps every
 * event it is sent, with that event's extras, so a test can check both by index. The
 * notification-tracking test installs the recorder as the global analytics monitor. The logout
 * test instead passes the recorder straight to the listener. The error-code and channel tests use
 * no monitor at all.
 */
package com.gallavio.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.analytics.constants.AppInfoKey;
import com.gallavio.analytics.constants.AppInfoValue;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.analytics.util.ActivityResolver;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.client.controller.logout.MonitorNotificationInvalidCredentialsLogoutListener;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.sapi.exceptions.HttpErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    /** Keeps the events sent, with their extras. */
    static class RecordingMonitor implements Monitor {
        final List<Event> events = new ArrayList<>();
        final List<AnalyticsExtras> extras = new ArrayList<>();

        /**
         * The lifecycle and app-info callbacks do nothing, so only events sent through sendEvent
         * are recorded.
         */
        @Override public void init(Context appContext, ActivityResolver activityResolver) { }
        @Override public void onActivityResumed(Activity activity, AnalyticsExtras extras) { }
        @Override public void onActivityResumed(Activity activity, String activityName, AnalyticsExtras extras) { }
        @Override public void onActivityResumed(Activity activity, ActivityName activityName, AnalyticsExtras extras) { }
        @Override public void sendEvent(Event event) { sendEvent(event, null); }
        @Override public void sendEvent(Event event, AnalyticsExtras extras) { events.add(event); this.extras.add(extras); }
        @Override public void sendAppInfo(AppInfoKey key, AppInfoValue value) { }
        @Override public void sendAppInfo(AppInfoKey key, String value) { }
    }

    @Test
    public void missingEmailAndTermsErrorsAreToldApartByTheirSapiCode() {
        // Both 400 errors differ only in their sapi error code, and each predicate must match only
        // its own code.
        HttpErrorException email = new HttpErrorException(400, null, HttpErrorException.ERROR_CODE_MANDATORY_EMAIL_NOT_SET);
        HttpErrorException terms = new HttpErrorException(400, null, HttpErrorException.ERROR_CODE_TERMS_AND_CONDITIONS_NOT_ACCEPTED);
        // A 500 built without an error code must match neither predicate.
        HttpErrorException other = new HttpErrorException(500);
        assertTrue(email.isMandatoryEMailNotSetError() && !email.isMandatoryTermsAndConditionNotAcceptedError());
        assertTrue(terms.isMandatoryTermsAndConditionNotAcceptedError() && !terms.isMandatoryEMailNotSetError());
        assertFalse(other.isMandatoryEMailNotSetError() || other.isMandatoryTermsAndConditionNotAcceptedError());
    }

    @Test
    public void anOpenedNotificationIsTrackedOnceAndOtherIntentsNotAtAll() {
        RecordingMonitor monitor = new RecordingMonitor();
        // The NotificationAnalytics calls below are static, so setMonitor is what routes their
        // events into this recorder.
        Analytics.Companion.setMonitor(monitor);
        Intent intent = new Intent().putExtra(NotificationAnalytics.EXTRA_NOTIFICATION_EVENT,
                NotificationAnalytics.Events.MY_CONNECTIONS);

        NotificationAnalytics.trackNotificationOpened(intent);
        // The test expects trackIntent to add nothing here: not for the intent already counted as
        // opened, not for an intent without the extra, and not for null. That leaves exactly one
        // event.
        NotificationAnalytics.trackIntent(intent);
        NotificationAnalytics.trackIntent(new Intent());
        NotificationAnalytics.trackIntent(null);

        assertEquals(1, monitor.events.size());
        assertEquals(Event.NOTIFICATION_OPENED, monitor.events.get(0));
        // The ORIGIN extra holds the lower-case string form of the MY_CONNECTIONS event.
        assertEquals("my_connections", monitor.extras.get(0).getRawExtras().get(ExtraKey.ORIGIN));
    }

    @Test
    public void aLogoutForInvalidCredentialsIsReportedWithTheMessageShown() {
        RecordingMonitor monitor = new RecordingMonitor();
        Context context = RuntimeEnvironment.getApplication();
        // Here the monitor is passed to the listener directly. The ACTION text comes from the
        // app's localized strings, read through the application context.
        new MonitorNotificationInvalidCredentialsLogoutListener(monitor, new AndroidLocalization(context))
                .onInvalidCredentialsLogout();
        assertEquals(Event.LOGOUT_INVALID_CREDENTIALS, monitor.events.get(0));
        assertEquals("Your password has changed. Log in again.",
                monitor.extras.get(0).getRawExtras().get(ExtraKey.ACTION));
    }

    @Test
    public void transferChannelsAreQuietAndOthersNamedFromTheStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The test reads the channels back from the system NotificationManager. It therefore
        // expects that asking the provider for a channel id also registers that channel.
        ChannelIdProvider provider = ChannelIdProvider.from(context, new AndroidLocalization(context));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String upload = provider.getNotificationChannelId(ChannelIdProvider.Channel.UPLOAD_TRANSFER_NOTIFICATION_CHANNEL);
        String highlights = provider.getNotificationChannelId(ChannelIdProvider.Channel.HIGHLIGHTS_NOTIFICATION_CHANNEL);

        // Upload transfer notifications use low importance. Highlights use the default importance
        // and take their display name from the strings.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(upload).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(highlights).getImportance());
        assertEquals("Highlights", manager.getNotificationChannel(highlights).getName().toString());
    }
}
