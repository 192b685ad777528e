package com.gallavio.domain.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gallavio.client.localization.Localization;

import java.util.Locale;

/**
 * The notification channel each kind of notification is posted on. From Android O the channel is
 * created on first use, named by the localization key "notification_channel_" + the channel's
 * name in lower case.
 */
public class ChannelIdProvider {

    public enum Channel {
        DEFAULT_NOTIFICATION_CHANNEL,
        HIGHLIGHTS_NOTIFICATION_CHANNEL,
        NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL,
        NEW_PIC_OF_THE_DAY_NOTIFICATION_CHANNEL,
        FEATURE_INVITATION_NOTIFICATION_CHANNEL,
        UPLOAD_TRANSFER_NOTIFICATION_CHANNEL,
        DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL,
        AUTO_IMPORT_TROUBLE_NOTIFICATION_CHANNEL
    }

    private final Context context;
    private final Localization localization;

    private ChannelIdProvider(Context context, Localization localization) {
        this.context = context.getApplicationContext();
        this.localization = localization;
    }

    public static ChannelIdProvider from(Context context, Localization localization) {
        return new ChannelIdProvider(context, localization);
    }

    /**
     * Transfer progress goes on a low-importance channel, so it makes no sound.
     */
    public String getNotificationChannelId(Channel channel) {
        String id = channel.name().toLowerCase(Locale.ROOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(id) == null) {
                int importance = channel == Channel.UPLOAD_TRANSFER_NOTIFICATION_CHANNEL
                        || channel == Channel.DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL
                        ? NotificationManager.IMPORTANCE_LOW
                        : NotificationManager.IMPORTANCE_DEFAULT;
                manager.createNotificationChannel(new NotificationChannel(id,
                        localization.getLanguage("notification_channel_" + id), importance));
            }
        }
        return id;
    }
}
