/*
 * Checks under Robolectric that Analytics sends an event to each of the two configured providers,
 * and that a resumed activity reaches them as a screen view unless its class is ignored. A
 * translated class is reported under its translated name. The providers' monitors write to the
 * Android log, so every assertion reads ShadowLog by tag instead of inspecting the providers.
 */
package com.gallavio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.gallavio.analytics.constants.ActivityName;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.preferences.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    public static class TranslatedActivity extends Activity {
    }

    @Test
    public void eventsAndScreensReachEveryMonitorExceptForIgnoredActivities() {
        Context context = RuntimeEnvironment.getApplication();
        Analytics.Companion.init(context, Arrays.asList(AnalyticsProvider.Firebase, AnalyticsProvider.Swrve),
                new UserPreferences(context), 1);
        // Because of this ignore, the plain Activity resumed below must log nothing.
        // TranslatedActivity extends Activity, yet it must still be reported under the album
        // screen's name.
        Analytics.activityResolver.ignore(Activity.class);
        Analytics.activityResolver.translate(TranslatedActivity.class, ActivityName.AlbumScreen);

        // As SingleUpload sends it.
        AnalyticsExtras extras = new AnalyticsExtras();
        extras.put(ExtraKey.ITEM, ExtraValue.ITEM_GALLERY);
        extras.put(ExtraKey.MODE, ExtraValue.UPLOAD_MANUAL);
        Analytics.monitor.sendEvent(Event.UPLOAD, extras);
        // get(0) relies on the event being the first entry logged under each tag in this test. The
        // extras appear in the message as key=value pairs, for example item=gallery and
        // mode=manual.
        String firebase = ShadowLog.getLogsForTag("FirebaseMonitor").get(0).msg;
        assertTrue(firebase, firebase.contains("name=Upload") && firebase.contains("item=gallery")
                && firebase.contains("mode=manual"));
        assertTrue(ShadowLog.getLogsForTag("SwrveSDK").get(0).msg.contains("Upload"));

        // Clearing the log lets the size checks below count only what the resume calls write.
        ShadowLog.clear();
        Analytics.monitor.onActivityResumed(Robolectric.buildActivity(Activity.class).get(), null);
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseMonitor").size());
        assertEquals(0, ShadowLog.getLogsForTag("SwrveSDK").size());

        // The translated class must show up under the album screen's display name, "Albums
        // Screen", and not under its class name.
        Analytics.monitor.onActivityResumed(Robolectric.buildActivity(TranslatedActivity.class).get(), null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMonitor").get(0).msg.contains("Albums Screen"));
    }
}
