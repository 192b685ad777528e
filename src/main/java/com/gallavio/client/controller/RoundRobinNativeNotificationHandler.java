/*
 * Picks which native notification to show next, rotating through NotificationTriggerFactory.Type
 * in declaration order and skipping types whose trigger is missing or disabled.
 * checkAndNotifyIfNeeded asks getTodayNotificationType for a type and records that type and the
 * current time in the configuration. It then announces the type on the bus and fires that type's
 * trigger. The stored last type is the starting point of the next rotation, so each call resumes
 * after the previous pick.
 */
package com.gallavio.client.controller;

import android.annotation.SuppressLint;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.dal.DiscardedFeatureRepository;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.Bus;

import io.reactivex.Maybe;

import java.util.HashMap;

public class RoundRobinNativeNotificationHandler {

    private static final String TAG_LOG = RoundRobinNativeNotificationHandler.class.getSimpleName();

    /**
     * Reads the configuration from the Controller singleton, not from the controller passed to the
     * constructor.
     */
    private Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }

    /**
     * Filled once by the factory in the constructor. A type absent from this map counts as
     * disabled.
     */
    private HashMap<NotificationTriggerFactory.Type, NotificationTrigger> notificationProviders;

    public RoundRobinNativeNotificationHandler(Controller controller) {
        notificationProviders = NotificationTriggerFactory.getNotificationsProvidersMap(controller);
    }

    @SuppressLint("CheckResult")
    public void checkAndNotifyIfNeeded() {
        Log.info(TAG_LOG, () -> "Running native notification checker");

        // Nothing happens when the Maybe is empty, and an error is only logged.
        getTodayNotificationType()
                .toObservable()
                .subscribe(
                        (type) -> {
                            // The type and timestamp are saved before the trigger runs, so they
                            // move forward even if the trigger itself fails.
                            getConfiguration().setLastNativeNotificationUserAlertType(type);
                            getConfiguration().setLastNativeNotificationUserAlertTimestamp(System.currentTimeMillis());

                            Bus.getInstance().sendMessage(new NewTodayFeatureMessage());

                            triggerNativeNotification(type);

                        },
                        RXUtils.LOG_ERROR
                );
    }

    private void triggerNativeNotification(NotificationTriggerFactory.Type type) {
        NotificationTrigger trigger = getNotificationTrigger(type);
        trigger.trigger();
    }

    private NotificationTriggerFactory.Type getNextType(NotificationTriggerFactory.Type type) {
        // Wraps past the last constant: with three types, ordinal 2 gives (2+1)%3 = 0, the first
        // type.
        int nextTypeIndex = (type.ordinal() + 1) % NotificationTriggerFactory.Type.values().length;
        return NotificationTriggerFactory.Type.values()[nextTypeIndex];
    }

    public NotificationTrigger getNotificationTrigger(NotificationTriggerFactory.Type type) {
        return notificationProviders.get(type);
    }

    protected boolean isNotificationTypeEnabled(NotificationTriggerFactory.Type type) {
        if (!notificationProviders.containsKey(type)) {
            return false;
        }

        return getNotificationTrigger(type).isEnabled();
    }

    /**
     * Returns the next notification type that should be triggered, if there's one ready.
     */
    protected Maybe<NotificationTriggerFactory.Type> getTodayNotificationType() {
        // Returns empty until a week has passed since the last notification, whatever the state of
        // the types.
        if (!NotificationTrigger.isLastNotificationOlderThanAWeek()) {
            Log.debug(TAG_LOG, () -> "not passed enough time since last notification");
            return Maybe.empty();
        }

        NotificationTriggerFactory.Type lastNotificationType = getConfiguration().getLastNativeNotificationUserAlertType();

        Log.debug(TAG_LOG, () -> "last notification type was " + lastNotificationType);

        // continue from the type after the last one, wrapping around at the end of the list
        NotificationTriggerFactory.Type nextNotificationType = getNextType(lastNotificationType);
        // Visits every other type once, starting after the last one. With types A, B, C and last
        // B, the order is C then A, and B itself is checked below. So the same type repeats only
        // when no other type is enabled.
        while (nextNotificationType != lastNotificationType) {
            if (isNotificationTypeEnabled(nextNotificationType)) {
                Log.debug(TAG_LOG, nextNotificationType + " is enabled, returning it");
                // Whichever type is picked has any earlier discard of its feature undone.
                handleHintDiscarding(nextNotificationType);
                return Maybe.just(nextNotificationType);
            }

            nextNotificationType = getNextType(nextNotificationType);
        }

        // we are back to the last one, so check it as well
        if (isNotificationTypeEnabled(lastNotificationType)) {
            Log.debug(TAG_LOG, nextNotificationType + " is enabled, returning it");
            handleHintDiscarding(lastNotificationType);
            return Maybe.just(lastNotificationType);
        }

        Log.debug(TAG_LOG, () -> "no notification is not enabled, returning empty");
        return Maybe.empty();
    }

    private void handleHintDiscarding(NotificationTriggerFactory.Type notificationType) {
        DiscardedFeatureRepository.getInstance().undoDiscard(notificationType);
    }
}
