package com.gallavio.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.dal.DiscardedFeatureRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyHintsProviderTest {

    /**
     * The hint of the day is the last weekly notice while its feature is on and not discarded;
     * else the free-up hint, unless that was discarded too. The weekly notice waits a week and
     * rotates from the type after the last one to the next enabled one.
     */
    @Test
    public void theHintFollowsTheWeeklyNoticeAndItsDiscards() {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setLastNativeNotificationUserAlertType(NotificationTriggerFactory.Type.THIS_DEVICE);

        // THIS_DEVICE is off (no unprotected item on the phone): the default hint shows.
        assertEquals(NotificationTriggerFactory.Type.EXPAND_PHONE, new DailyHintsProvider().getHint().blockingGet());
        DiscardedFeatureRepository.getInstance().discardFeature(NotificationTriggerFactory.Type.EXPAND_PHONE);
        assertNull(new DailyHintsProvider().getHint().blockingGet());

        // A notice shown this week: none is picked until a week has passed.
        configuration.setLastNativeNotificationUserAlertTimestamp(System.currentTimeMillis());
        RoundRobinNativeNotificationHandler handler = new RoundRobinNativeNotificationHandler(Controller.getInstance()) {
            @Override
            protected boolean isNotificationTypeEnabled(NotificationTriggerFactory.Type type) {
                return type == NotificationTriggerFactory.Type.THIS_DEVICE || type == NotificationTriggerFactory.Type.BLOG;
            }
        };
        assertNull(handler.getTodayNotificationType().blockingGet());

        // A week later the rotation goes on after THIS_DEVICE, skipping what is off, and wraps round.
        configuration.setLastNativeNotificationUserAlertTimestamp(0);
        assertEquals(NotificationTriggerFactory.Type.BLOG, handler.getTodayNotificationType().blockingGet());
        configuration.setLastNativeNotificationUserAlertType(NotificationTriggerFactory.Type.BLOG);
        assertEquals(NotificationTriggerFactory.Type.THIS_DEVICE, handler.getTodayNotificationType().blockingGet());
    }
}
