/*
 * Shows download transfer state as one system notification and turns taps on it back into transfer
 * commands. bind subscribes to the view model's state stream and keeps the latest non-idle state.
 * It maps each state through a renderer picked by its subtype, then posts or cancels the
 * notification under one fixed id on the main thread. Taps on actions become broadcasts that carry
 * a TransferViewIntent, and sendTransferViewIntent pushes such intents into the subject the view
 * model was built with. getPreparingDownloadsNotification reuses the latest state, or builds a
 * pending one, so callers get a notification without waiting for the stream.
 */
package com.gallavio.android.widget.transfer.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.receivers.DownloadNotificationDismissedReceiver;
import com.gallavio.android.receivers.DownloadTransferViewIntentReceiver;
import com.gallavio.android.receivers.StartApplicationIntentReceiver;
import com.gallavio.android.widget.transfer.TransferCompositionRoot;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.ui.transfer.DownloadTransferViewModel;
import com.gallavio.client.ui.transfer.DownloadTransferViewStateFactory;
import com.gallavio.client.ui.transfer.ITransferView;
import com.gallavio.client.ui.transfer.TransferViewState;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.functional.Optional;
import com.gallavio.transfer.ChangeSettingsIntent;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.GetStorageIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class DownloadTransferNotification implements ITransferView {

    public static final String EXTRA_VIEW_INTENT = "EXTRA_VIEW_INTENT";
    /**
     * Fixed id used by both notify and cancel, so each new state replaces the single notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 4587775;

    /**
     * Lazily created process-wide instance returned by getInstance.
     */
    private static DownloadTransferNotification instance;

    private final Context context;
    private final Configuration configuration;
    private final NotificationManager notificationManager;
    private final DownloadTransferViewModel transferViewModel;
    /**
     * Source of user commands for the view model; the constructor hands it over through intents().
     */
    private final PublishSubject<TransferViewIntent> intentsSubject = PublishSubject.create();

    /**
     * Last non-idle state seen by the stream, or empty when idle or after a cancel. It is volatile
     * because the computation thread and the main thread write it, while
     * getPreparingDownloadsNotification may read it from any caller.
     */
    private volatile Optional<TransferViewState> latestNotification = Optional.empty();

    private DownloadTransferNotification(final Context context,
                                         final Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling intents() here works because field initializers, including intentsSubject, run
        // before the constructor body.
        this.transferViewModel = TransferCompositionRoot.createDownloadTransferViewModel(context, intents());
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * configuration arguments.
     */
    public static DownloadTransferNotification getInstance(final Context context,
                                                           final Configuration configuration) {
        if (instance == null) {
            instance = new DownloadTransferNotification(context, configuration);
        }
        return instance;
    }

    @Override
    public Disposable bind() {
        // The caller owns the returned Disposable and must dispose it to stop updates.
        // throttleLast emits only the newest state of each interval, so a burst of progress
        // updates becomes one notification per interval. Caching and building run on the
        // computation thread and posting runs on the main thread; an error passed to
        // RXUtils.LOG_ERROR ends the subscription.
        return transferViewModel.states()
                .throttleLast(THROTTLE_INTERVAL_FOR_NOTIFICATION, THROTTLE_TIME_UNIT_FOR_NOTIFICATION)
                .observeOn(Schedulers.computation())
                .doOnNext(viewState ->
                {
                    // Idle clears the cache so getPreparingDownloadsNotification falls back to a
                    // fresh pending notification instead of reviving an old one.
                    if (viewState instanceof TransferViewState.Idle) {
                        latestNotification = Optional.empty();
                    } else {
                        latestNotification = Optional.of(viewState);
                    }
                })
                .map(this::notification)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, RXUtils.LOG_ERROR);
    }

    public void sendTransferViewIntent(TransferViewIntent intent) {
        // PublishSubject keeps no history, so an intent reaches only observers already subscribed
        // when it is sent.
        intentsSubject.onNext(intent);
    }

    public Notification getPreparingDownloadsNotification() {
        // The volatile field is read once so the presence check and get see the same value even if
        // the stream replaces it in between.
        Optional<TransferViewState> latest = latestNotification;
        if (latest.isPresent()) {
            Optional<Notification> notification = notification(latest.get());
            if (notification.isPresent()) {
                return notification.get();
            }
        }

        // Fallback path: a pending view state is built with the current localization and drawn by
        // the Pending renderer. Unlike notification(), this path does not check for a pending
        // credentials check.
        TransferState initialState = TransferState.Companion.pending();
        TransferViewState pendingViewState = new DownloadTransferViewStateFactory(Controller.getInstance().getLocalization()).createViewState(initialState);
        return createTransferNotificationRenderer(pendingViewState).render(pendingViewState, TransferNotificationBuilder.from(builder()));
    }

    @Override
    public Observable<TransferViewIntent> intents() {
        return intentsSubject;
    }

    private void render(@NonNull Optional<Notification> notification) {
        if (notification.isPresent()) {
            notificationManager.notify(NOTIFICATION_ID, notification.get());
        } else {
            // Clearing the cache keeps getPreparingDownloadsNotification from reusing a state
            // whose notification was just removed.
            latestNotification = Optional.empty();
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private Optional<Notification> notification(@NonNull TransferViewState transferViewState) {
        // While a credentials check is pending, every state maps to empty, which render turns into
        // a cancel.
        if(configuration.isCredentialsCheckPending()) {
            return Optional.empty();
        }
        return Optional.of(createTransferNotificationRenderer(transferViewState).render(transferViewState, TransferNotificationBuilder.from(builder())));
    }

    @SuppressWarnings("unchecked")
    private TransferNotificationRenderer createTransferNotificationRenderer(@NonNull final TransferViewState transferViewState) {
        if (transferViewState instanceof TransferViewState.Idle) {
            return new TransferNotificationRenderer_Idle();
        } else if (transferViewState instanceof TransferViewState.Pending) {
            return new TransferNotificationRenderer_Pending();
        } else if (transferViewState instanceof TransferViewState.Running) {
            return new TransferNotificationRenderer_Running();
        } else if (transferViewState instanceof TransferViewState.Failed) {
            return new TransferNotificationRenderer_Failed();
        } else if (transferViewState instanceof TransferViewState.NoConnection) {
            return new TransferNotificationRenderer_NoConnection();
        } else if (transferViewState instanceof TransferViewState.Roaming) {
            return new TransferNotificationRenderer_Roaming();
        } else if (transferViewState instanceof TransferViewState.NeedWifi) {
            return new TransferNotificationRenderer_NeedWifi();
        } else if (transferViewState instanceof TransferViewState.NeedStorage) {
            return new TransferNotificationRenderer_NeedStorage();
        } else if (transferViewState instanceof TransferViewState.Paused) {
            return new TransferNotificationRenderer_Paused();
        } else if (transferViewState instanceof TransferViewState.AutoPaused) {
            return new TransferNotificationRenderer_AutoPaused();
        }
        return null;
    }

    /**
     * A fresh builder is made for each notification, so no title, progress or action from an
     * earlier state carries over; each renderer sets the rest.
     */
    private NotificationCompat.Builder builder() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                getNotificationChannelId(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(context.getResources().getColor(R.color.notification_background_color));
        }

        // Hides the timestamp. PRIORITY_LOW only matters before notification channels; from
        // Android 8 the channel's importance applies instead.
        notificationBuilder.setShowWhen(false)
        .setPriority(Notification.PRIORITY_LOW);
        return notificationBuilder;
    }

    private String getNotificationChannelId(Context context) {
        // Resolves the id of the download transfer channel that every notification built here
        // posts to.
        ChannelIdProvider channelIdProvider = ChannelIdProvider.from(context, new AndroidLocalization(context));
        return channelIdProvider.getNotificationChannelId(ChannelIdProvider.Channel.DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL);
    }

    private String getResumeActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_resume");
    }

    private String getPauseActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_pause");
    }

    private String getRetryActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_retry");
    }

    private PendingIntent openAppIntent() {
        // Tapping the body broadcasts to StartApplicationIntentReceiver with the highlight widget
        // selected.
        Intent intent = StartApplicationIntentReceiver.getIntentBuilder().withWidget(MainScreenController.WidgetId.HIGHLIGHT_WIDGET).build(context.getApplicationContext());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPlayIntent() {
        return createPendingIntentFor(PlayIntent.INSTANCE);
    }

    private PendingIntent getPauseIntent() {
        return createPendingIntentFor(PauseIntent.INSTANCE);
    }

    private PendingIntent getRetryIntent() {
        return createPendingIntentFor(RetryIntent.INSTANCE);
    }

    private PendingIntent getChangeSettingsIntent() {
        return createPendingIntentFor(ChangeSettingsIntent.INSTANCE);
    }

    private PendingIntent getGetStorageIntent() {
        return createPendingIntentFor(GetStorageIntent.INSTANCE);
    }

    private PendingIntent getForcePlayIntent() {
        return createPendingIntentFor(ForcePlayIntent.INSTANCE);
    }

    private PendingIntent createPendingIntentFor(TransferViewIntent transferViewIntent) {
        // Every PendingIntent made here targets the same receiver with request code 0, and Android
        // ignores extras when matching intents. So all of them resolve to one PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its EXTRA_VIEW_INTENT with the latest TransferViewIntent.
        // Each renderer attaches at most one of these.
        Intent intent = new Intent(context.getApplicationContext(), DownloadTransferViewIntentReceiver.class);
        intent.putExtra(EXTRA_VIEW_INTENT, transferViewIntent);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getTransferNotificationDismissedIntent() {
        Intent intent = new Intent(context.getApplicationContext(), DownloadNotificationDismissedReceiver.class);
        // Fires when the user swipes a dismissible status notification away; only renderers that
        // check isTransferNotificationDismissed attach it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isTransferNotificationDismissed() {
        return DownloadNotificationDismissedReceiver.isTransferNotificationDismissed();
    }

    // Clears the dismissed flag so that later paused, failed or unavailable states are shown again.
    private void resetDismissedTransferStatus() {
        DownloadNotificationDismissedReceiver.resetDismissedTransferStatus();
    }

    /**
     * Builds a Notification for one state subtype on a fresh builder. Idle, and status states
     * after a swipe, return null instead.
     */
    private interface TransferNotificationRenderer<T extends TransferViewState> {
        Notification render(T state, TransferNotificationBuilder builder);
    }

    private class TransferNotificationRenderer_Running implements TransferNotificationRenderer<TransferViewState.Running> {

        @Override
        public Notification render(TransferViewState.Running state, TransferNotificationBuilder builder) {
            // Running clears the dismissed flag first. So once a transfer runs again, a later
            // pause or failure is shown even if the previous one was swiped away.
            resetDismissedTransferStatus();
            // Ongoing, so an active transfer cannot be swiped away and no delete intent is needed.
            // Progress of 42 percent shows as 42 of 100.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getDetails())
                    .setProgress(state.getProgress())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(true)
                    .setActionIntent(openAppIntent())
                    .addAction(new NotificationCompat.Action(R.drawable.ic_pause_circle_filled_black_24dp,
                            getPauseActionText(),
                            getPauseIntent()))
                    .build();
        }
    }

    private class TransferNotificationRenderer_Pending implements TransferNotificationRenderer<TransferViewState.Pending> {

        @Override
        public Notification render(TransferViewState.Pending state, TransferNotificationBuilder builder) {
            // Indeterminate bar and no dismissed check, so pending is shown even after a swipe. It
            // is dismissible but sets no delete intent, so swiping it does not hide later states.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getDetails())
                    .setProgressIndeterminate()
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .addAction(new NotificationCompat.Action(R.drawable.ic_pause_circle_filled_black_24dp,
                            getPauseActionText(),
                            getPauseIntent()))
                    .build();
        }
    }

    private class TransferNotificationRenderer_Paused implements TransferNotificationRenderer<TransferViewState.Paused> {

        @Override
        public Notification render(TransferViewState.Paused state, TransferNotificationBuilder builder) {
            // Once the user swipes a status notification away, it stays hidden until a Running
            // state resets the flag.
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // The empty subtitle clears any content text left from the builder's defaults, and
            // details go to the sub text. Resume sends PlayIntent.
            return builder.setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(R.drawable.ic_play_circle_filled_black_24dp,
                            getResumeActionText(), getPlayIntent()))
                    .build();
        }
    }

    private class TransferNotificationRenderer_AutoPaused implements TransferNotificationRenderer<TransferViewState.AutoPaused> {

        @Override
        public Notification render(TransferViewState.AutoPaused state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // Same as Paused, except Resume sends ForcePlayIntent instead of PlayIntent.
            return builder.setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(R.drawable.ic_play_circle_filled_black_24dp,
                            getResumeActionText(), getForcePlayIntent()))
                    .build();
        }
    }

    private class TransferNotificationRenderer_Failed implements TransferNotificationRenderer<TransferViewState.Failed> {

        @Override
        public Notification render(TransferViewState.Failed state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // The Retry button sends RetryIntent; tapping the body opens the app.
            return builder.setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(R.drawable.ic_restart_black_24dp,
                            getRetryActionText(), getRetryIntent()))
                    .build();
        }
    }

    private class TransferNotificationRenderer_NoConnection implements TransferNotificationRenderer<TransferViewState.NoConnection> {

        @Override
        public Notification render(TransferViewState.NoConnection state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // No action button; the user can only open the app or swipe the notification away.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();
        }
    }

    private class TransferNotificationRenderer_Roaming implements TransferNotificationRenderer<TransferViewState.Roaming> {

        @Override
        public Notification render(TransferViewState.Roaming state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // Tapping sends ChangeSettingsIntent instead of opening the app.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getChangeSettingsIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();
        }
    }

    private class TransferNotificationRenderer_NeedWifi implements TransferNotificationRenderer<TransferViewState.NeedWifi> {

        @Override
        public Notification render(TransferViewState.NeedWifi state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // Same layout as Roaming; tapping also sends ChangeSettingsIntent.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getChangeSettingsIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();
        }
    }

    private class TransferNotificationRenderer_NeedStorage implements TransferNotificationRenderer<TransferViewState.NeedStorage> {

        @Override
        public Notification render(TransferViewState.NeedStorage state, TransferNotificationBuilder builder) {
            if (isTransferNotificationDismissed()) {
                return null;
            }
            // Tapping sends GetStorageIntent instead of opening the app.
            return builder.setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getGetStorageIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();
        }
    }

    private class TransferNotificationRenderer_Idle implements TransferNotificationRenderer<TransferViewState.Idle> {

        @Override
        public Notification render(TransferViewState.Idle state, TransferNotificationBuilder builder) {
            // Idle never builds a notification; bind also empties latestNotification for this
            // state.
            return null;
        }
    }
}
