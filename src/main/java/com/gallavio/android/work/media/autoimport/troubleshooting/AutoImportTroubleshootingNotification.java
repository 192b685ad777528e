/*
 * Shows or hides one auto-import troubleshooting notification as troubleshooting statuses arrive.
 * init subscribes to the model's status stream and drops any status dismissed within the last day.
 * Each remaining status becomes an optional notification, which is posted or cancelled on the main
 * thread under one fixed id. The notification's tap and delete actions broadcast to
 * AutoImportTroubleshootingIntentReceiver with extras that handle reads back: it stores a
 * per-status dismissal time in Configuration and, for taps, also opens the app. init must run
 * first, because every other path uses appContext.
 */
package com.gallavio.android.work.media.autoimport.troubleshooting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.core.app.NotificationCompat;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.receivers.AutoImportTroubleshootingIntentReceiver;
import com.gallavio.android.receivers.StartApplicationIntentReceiver;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.functional.Optional;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class AutoImportTroubleshootingNotification {

    /**
     * Every status shares this id, so posting a notification replaces whichever one is showing,
     * and cancelling removes it whatever its status.
     */
    private static final int NOTIFICATION_ID = 9998777;
    private static final String EXTRA_NOTIFICATION_DISMISSED = "EXTRA_NOTIFICATION_DISMISSED";
    private static final String EXTRA_TROUBLESHOOTING_STATUS = "EXTRA_TROUBLESHOOTING_STATUS";
    private static final String EXTRA_OPEN_APP = "EXTRA_OPEN_APP";
    /**
     * The status's toString fills the placeholder, so each status keeps its own last-dismissed
     * timestamp.
     */
    private static final String CONF_KEY_LAST_DISMISSED_FORMAT = "AUTO_IMPORT_NOTIFICATION_LAST_DISMISSED_%s";
    /**
     * One day is 86,400,000 ms, the span in which a dismissed status is not shown again.
     */
    private static final long SILENT_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Created on the first getInstance call; appContext stays null until init is called on it.
     */
    private static AutoImportTroubleshootingNotification instance;

    private Context appContext;

    public static AutoImportTroubleshootingNotification getInstance() {
        if (instance == null) {
            instance = new AutoImportTroubleshootingNotification();
        }
        return instance;
    }

    private AutoImportTroubleshootingNotification() {
    }

    /**
     * Keeps the application context, not the caller's, because the singleton outlives any
     * activity. The filter and map run on whatever thread the model emits on; only render is moved
     * to the main thread. The returned Disposable is the caller's to dispose to stop updates. An
     * error in the stream ends the subscription, so later statuses are not rendered.
     */
    public Disposable init(Context context) {
        appContext = context.getApplicationContext();
        // A status that fails the filter never reaches render, so a notification already on screen
        // is neither replaced nor cancelled by it.
        return AutoImportTroubleshootingModel.getInstance().getTroubleShootingStatus()
                .filter(this::notInSilentPeriod)
                .map(this::notification)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, RXUtils.LOG_ERROR);
    }

    /**
     * The dismiss branch runs before the open-app branch. A tap intent carries both flags, so a
     * tap both starts the silent period and opens the app. The instanceof checks also reject a
     * missing or null status.
     */
    @MainThread
    public void handle(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(EXTRA_NOTIFICATION_DISMISSED)) {
                if (extras.containsKey(EXTRA_TROUBLESHOOTING_STATUS)) {
                    Serializable troubleshootingStatus = extras.getSerializable(EXTRA_TROUBLESHOOTING_STATUS);
                    if (troubleshootingStatus instanceof TroubleShootingStatus) {
                        saveLastDismissed((TroubleShootingStatus) troubleshootingStatus);
                    }
                }
            }

            if (extras.containsKey(EXTRA_OPEN_APP)) {
                if (extras.containsKey(EXTRA_TROUBLESHOOTING_STATUS)) {
                    Serializable troubleshootingStatus = extras.getSerializable(EXTRA_TROUBLESHOOTING_STATUS);
                    if (troubleshootingStatus instanceof TroubleShootingStatus) {
                        AutoImportTroubleshootingDialog.resetDialogLastDismissed((TroubleShootingStatus) troubleshootingStatus);
                    }
                }

                // send throws CanceledException if the PendingIntent was cancelled; it is
                // swallowed, so the app simply does not open.
                try {
                    createOpenAppIntent().send();
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        }
    }

    /**
     * Cancelling and then saving the time means a re-emitted status is filtered out for the next
     * day instead of reappearing at once.
     */
    public void dismissNotification(TroubleShootingStatus troubleShootingStatus) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        saveLastDismissed(troubleShootingStatus);
    }

    /**
     * Stores wall-clock epoch milliseconds; save() persists the configuration so the silent period
     * survives restarts.
     */
    private void saveLastDismissed(TroubleShootingStatus troubleShootingStatus) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.saveLongKey(String.format(CONF_KEY_LAST_DISMISSED_FORMAT, troubleShootingStatus.toString()), System.currentTimeMillis());
        configuration.save();
    }

    /**
     * A missing key loads as -1, and any value of 0 or less counts as never dismissed. Example:
     * dismissed at 1,000 ms, the status passes again only once the clock exceeds 86,401,000 ms; at
     * exactly that time it is still silent.
     */
    private boolean notInSilentPeriod(TroubleShootingStatus troubleShootingStatus) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        long lastDismissed = configuration.loadLongKey(String.format(CONF_KEY_LAST_DISMISSED_FORMAT, troubleShootingStatus.toString()), -1L);
        return lastDismissed <= 0 || lastDismissed + SILENT_PERIOD_MILLIS < System.currentTimeMillis();
    }

    /**
     * Only BATTERY_SAVER_TROUBLE and AUTO_IMPORT_TROUBLE produce a notification. Every other
     * status yields empty, which render turns into a cancel, so a status that reports no trouble
     * clears the notification.
     */
    private Optional<Notification> notification(TroubleShootingStatus troubleShootingStatus) {
        switch (troubleShootingStatus) {
            case BATTERY_SAVER_TROUBLE:
                return Optional.of(batterySaverNotification(TroubleShootingStatus.BATTERY_SAVER_TROUBLE));
            case AUTO_IMPORT_TROUBLE:
                return Optional.of(autoImportTroubleNotification(TroubleShootingStatus.AUTO_IMPORT_TROUBLE));
            default:
                return Optional.empty();
        }
    }

    private void render(Optional<Notification> notification) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification.isPresent()) {
            notificationManager.notify(NOTIFICATION_ID, notification.get());
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Built like autoImportTroubleNotification, with the same builder and intents; only the
     * localized strings differ.
     */
    private Notification batterySaverNotification(TroubleShootingStatus troubleShootingStatus) {
        Localization localization = new AndroidLocalization(appContext);
        String contentTitle = localization.getLanguage("autoimport_troubleshooting_notification_battery_saver_title");
        String contentMessage = localization.getLanguage("autoimport_troubleshooting_notification_battery_saver_message");

        return builder().setContentTitle(contentTitle)
                .setContentText(contentMessage)
                .setContentIntent(createDismissAndOpenAppIntent(troubleShootingStatus))
                .setDeleteIntent(createDismissIntentFor(troubleShootingStatus))
                .build();
    }

    private Notification autoImportTroubleNotification(TroubleShootingStatus troubleShootingStatus) {
        Localization localization = new AndroidLocalization(appContext);
        String contentTitle = localization.getLanguage("autoimport_troubleshooting_notification_generic_title");
        String contentMessage = localization.getLanguage("autoimport_troubleshooting_notification_generic_message");

        return builder().setContentTitle(contentTitle)
                .setContentText(contentMessage)
                .setContentIntent(createDismissAndOpenAppIntent(troubleShootingStatus))
                .setDeleteIntent(createDismissIntentFor(troubleShootingStatus))
                .build();
    }

    /**
     * The channel id comes from ChannelIdProvider for the auto-import trouble channel. The accent
     * colour is set only on API 21 and above. Auto-cancel removes the notification when tapped.
     */
    private NotificationCompat.Builder builder() {
        Localization localization = new AndroidLocalization(appContext);
        ChannelIdProvider channelIdProvider = ChannelIdProvider.from(appContext, localization);
        String notificationChannelId = channelIdProvider.getNotificationChannelId(ChannelIdProvider.Channel.AUTO_IMPORT_TROUBLE_NOTIFICATION_CHANNEL);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, notificationChannelId);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(appContext.getResources().getColor(R.color.notification_background_color));
        }

        return builder.setShowWhen(false)
            .setAutoCancel(true)
            .setOngoing(false)
            .setSmallIcon(R.drawable.ic_logo_notify)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Sent directly from handle rather than attached to the notification. Request code 1111 and
     * FLAG_UPDATE_CURRENT reuse one PendingIntent and refresh its extras.
     */
    private PendingIntent createOpenAppIntent() {
        Intent intent = StartApplicationIntentReceiver.getIntentBuilder().withWidget(MainScreenController.WidgetId.HIGHLIGHT_WIDGET).build(appContext);
        return PendingIntent.getBroadcast(appContext, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Extras do not count when Android matches PendingIntents, so the distinct codes 2222 and 3333
     * keep the delete and tap intents apart. With the same code, FLAG_UPDATE_CURRENT would
     * overwrite one intent's extras with the other's.
     */
    private PendingIntent createDismissIntentFor(TroubleShootingStatus troubleShootingStatus) {
        Intent intent = new Intent(appContext, AutoImportTroubleshootingIntentReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_DISMISSED, true);
        intent.putExtra(EXTRA_TROUBLESHOOTING_STATUS, troubleShootingStatus);
        return PendingIntent.getBroadcast(appContext, 2222, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The extra EXTRA_OPEN_APP flag is the only difference from the delete intent, and it makes
     * handle open the app after saving the dismissal.
     */
    private PendingIntent createDismissAndOpenAppIntent(TroubleShootingStatus troubleShootingStatus) {
        Intent intent = new Intent(appContext, AutoImportTroubleshootingIntentReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_DISMISSED, true);
        intent.putExtra(EXTRA_TROUBLESHOOTING_STATUS, troubleShootingStatus);
        intent.putExtra(EXTRA_OPEN_APP, true);
        return PendingIntent.getBroadcast(appContext, 3333, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
