/*
 * A fluent wrapper that maps transfer terms (title, subtitle, details, progress, thumbnail path)
 * onto NotificationCompat fields. Each setter returns the wrapper for chaining. A renderer wraps a
 * fresh builder with from, sets what its state needs, then calls build.
 */
package com.gallavio.android.widget.transfer.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.gallavio.util.Progress;

public class TransferNotificationBuilder {

    /**
     * Setters write straight into this builder, so a value stays until a later call overwrites it.
     */
    private final NotificationCompat.Builder builder;

    public static TransferNotificationBuilder from(NotificationCompat.Builder builder) {
        return new TransferNotificationBuilder(builder);
    }

    private TransferNotificationBuilder(NotificationCompat.Builder builder) {
       this.builder = builder;
    }

    public TransferNotificationBuilder setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public TransferNotificationBuilder setSubtitle(String subtitle) {
        builder.setContentText(subtitle);
        return this;
    }

    /**
     * Details map to the sub text, separate from the subtitle's content text.
     */
    public TransferNotificationBuilder setDetails(String details) {
        builder.setSubText(details);
        return this;
    }

    public TransferNotificationBuilder setProgressIndeterminate() {
        builder.setProgress(100, 0, true);
        return this;
    }

    /**
     * Known progress draws a bar of 100 steps filled to the percentage, so 37 gives
     * setProgress(100, 37, false). Null falls back to the same indeterminate bar as
     * setProgressIndeterminate.
     */
    public TransferNotificationBuilder setProgress(Progress progress) {
        if (progress != null) {
            builder.setProgress(100, progress.getPercentage(), false);
        } else {
            builder.setProgress(100, 0, true);
        }
        return this;
    }

    public TransferNotificationBuilder setLargeIcon(String path) {
        if (path != null) {
            // Decodes the thumbnail from disk on the calling thread. If decoding fails,
            // BitmapFactory returns null, which shows no large icon, the same as a null path.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            builder.setLargeIcon(bitmap);
        } else {
            builder.setLargeIcon(null);
        }
        return this;
    }

    public TransferNotificationBuilder setSmallIcon(@DrawableRes int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public TransferNotificationBuilder setActionIntent(PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent);
        return this;
    }

    public TransferNotificationBuilder setDeleteIntent(PendingIntent deleteIntent) {
        builder.setDeleteIntent(deleteIntent);
        return this;
    }

    public TransferNotificationBuilder setOngoing(boolean isOngoing) {
        builder.setOngoing(isOngoing);
        return this;
    }

    public TransferNotificationBuilder addAction(NotificationCompat.Action action) {
        builder.addAction(action);
        return this;
    }

    public Notification build() {
        return builder.build();
    }
}
