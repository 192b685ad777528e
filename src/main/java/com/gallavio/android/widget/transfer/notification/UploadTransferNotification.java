/*
 * Shows upload transfer status as one Android notification. bind() subscribes to the upload view
 * model's states, throttles them and caches the latest non-idle one. Each state is turned into a
 * Notification on a background thread by a renderer picked for its subtype, then posted or
 * cancelled on the main thread. Taps and action buttons are broadcast PendingIntents whose extras
 * carry TransferViewIntent objects, and sendTransferViewIntent feeds such intents into the same
 * subject the view model was built with. Most renderers return null while
 * UploadNotificationDismissedReceiver reports a dismissal, and the running renderer resets that
 * status.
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
import com.gallavio.android.receivers.StartApplicationIntentReceiver;
import com.gallavio.android.receivers.UploadNotificationDismissedReceiver;
import com.gallavio.android.receivers.UploadTransferViewIntentReceiver;
import com.gallavio.android.widget.transfer.TransferCompositionRoot;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.ui.transfer.ITransferView;
import com.gallavio.client.ui.transfer.TransferViewState;
import com.gallavio.client.ui.transfer.UploadTransferViewModel;
import com.gallavio.client.ui.transfer.UploadTransferViewStateFactory;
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

/**
 * Kept as a lazily created singleton, so every caller shares one intents subject, one view model
 * and one cached state, all posting under the same NOTIFICATION_ID.
 */
public class UploadTransferNotification implements ITransferView {

    private static UploadTransferNotification instance;
    private final Context context;
    /**
     * Source of user actions for the view model. Field initializers run before the constructor
     * body, so intents() already returns this subject when the view model is created there.
     */
    private final PublishSubject<TransferViewIntent> intentsSubject = PublishSubject.create();
    private final NotificationManager notificationManager;
    private final UploadTransferViewModel transferViewModel;
    private final Configuration configuration;

    /**
     * Written on the computation scheduler inside bind() and read from whatever thread calls
     * getPreparingUploadsNotification, which is why it is volatile. It is empty before any state
     * arrives and after an Idle state.
     */
    private volatile Optional<TransferViewState> latestNotification = Optional.empty();

    /**
     * A single id for every upload notification, so each notify replaces the one already shown and
     * cancel removes whichever is visible.
     */
    public static final int NOTIFICATION_ID = 987450;
    /**
     * Extra key under which createPendingIntentFor stores the TransferViewIntent sent to
     * UploadTransferViewIntentReceiver.
     */
    public static final String EXTRA_VIEW_INTENT = "EXTRA_VIEW_INTENT";

    private UploadTransferNotification(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From here on the view model consumes intents(), so anything passed to
        // sendTransferViewIntent is delivered to it.
        transferViewModel = TransferCompositionRoot.creatUploadTransferViewModel(context, intents());
    }

    public static UploadTransferNotification getInstance(Context context, Configuration configuration) {
        // Only the first call's context and configuration are kept. Once the instance exists,
        // later arguments are ignored.
        if (instance == null) {
            instance = new UploadTransferNotification(context, configuration);
        }
        return instance;
    }

    @Override
    public Disposable bind() {
        // throttleLast emits only the newest state in each interval: if states A, B and C arrive
        // within one window, only C is cached and rendered. Building happens on the computation
        // scheduler and posting on the main thread. An error is logged through RXUtils.LOG_ERROR
        // and ends the subscription, so bind() has to be called again to resume updates. The
        // caller owns the returned Disposable.
        return transferViewModel.states()
                .throttleLast(THROTTLE_INTERVAL_FOR_NOTIFICATION, THROTTLE_TIME_UNIT_FOR_NOTIFICATION)
                .observeOn(Schedulers.computation())
                .doOnNext(viewState -> {
                    // Idle clears the cache, so getPreparingUploadsNotification falls back to a
                    // fresh pending notification instead of reusing an older state.
                    if (viewState instanceof TransferViewState.Idle) {
                        latestNotification = Optional.empty();
                    } else {
                        latestNotification = Optional.of(viewState);
                    }
                })
                .map(viewState -> notification(viewState))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, RXUtils.LOG_ERROR);
    }

    /**
     * PublishSubject does not replay, so an intent sent while nothing is subscribed to intents()
     * is dropped.
     */
    public void sendTransferViewIntent(TransferViewIntent intent) {
        intentsSubject.onNext(intent);
    }

    /**
     * Builds a notification on demand from the cached state when possible; otherwise it renders a
     * newly created pending state. Example: with a Running state cached and no credentials check
     * pending, the running notification is returned. With nothing cached, or while credentials are
     * pending, the pending one is returned.
     */
    @NonNull
    public Notification getPreparingUploadsNotification() {
        // Reads the volatile field once, so the presence check and get() see the same value even
        // if bind() replaces it in between.
        Optional<TransferViewState> latest = latestNotification;
        if(latest.isPresent()) {
            Optional<Notification> optNotification = notification(latest.get());
            if(optNotification.isPresent()) {
                return optNotification.get();
            }
        }

        // Unlike notification(), this fallback does not consult
        // configuration.isCredentialsCheckPending(), so it produces a pending notification even
        // during a credentials check.
        TransferState transferState = TransferState.Companion.pending();
        TransferViewState pendingState = new UploadTransferViewStateFactory(Controller.getInstance().getLocalization()).createViewState(transferState);
        return createTransferNotificationRenderer(pendingState).render(pendingState, TransferNotificationBuilder.from(builder()));
    }

    @Override
    public Observable<TransferViewIntent> intents() {
        return intentsSubject;
    }

    /**
     * An empty result means the notification should go away, and cancel removes whatever is shown
     * under NOTIFICATION_ID.
     */
    private void render(Optional<Notification> optionalNotification) {
        if (optionalNotification.isPresent()) {
            Notification notification = optionalNotification.get();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private Optional<Notification> notification(TransferViewState state) {
        // While credentials are being checked nothing is shown. The empty result makes render()
        // cancel any visible notification.
        if(configuration.isCredentialsCheckPending()) {
            return Optional.empty();
        }

        TransferNotificationRenderer renderer = createTransferNotificationRenderer(state);
        // A fresh NotificationCompat builder is made for every render. addAction appends, so
        // reusing one builder would pile up duplicate action buttons.
        TransferNotificationBuilder builder = TransferNotificationBuilder.from(builder());
        // The renderer is used as a raw type, so the state is passed without a compile-time check.
        // The instanceof chain in createTransferNotificationRenderer is what makes each renderer
        // receive its own subtype; a mismatch would show up as a ClassCastException from the
        // generic bridge method.
        Notification notification = renderer.render(state, builder);

        return Optional.of(notification);
    }

    /**
     * Picks the renderer by the state's runtime class, pairing each TransferViewState subtype with
     * the renderer typed for it.
     */
    private TransferNotificationRenderer createTransferNotificationRenderer(TransferViewState state) {
        if (state instanceof TransferViewState.Idle) {
            return new TransferNotificationRenderer_Idle();
        } else if (state instanceof TransferViewState.Pending) {
            return new TransferNotificationRenderer_Pending();
        } else if (state instanceof TransferViewState.Running) {
            return new TransferNotificationRenderer_Running();
        } else if (state instanceof TransferViewState.Failed) {
            return new TransferNotificationRenderer_Failed();
        } else if (state instanceof TransferViewState.NoConnection) {
            return new TransferNotificationRenderer_NoConnection();
        } else if (state instanceof TransferViewState.Roaming) {
            return new TransferNotificationRenderer_Roaming();
        } else if (state instanceof TransferViewState.NeedWifi) {
            return new TransferNotificationRenderer_NeedWifi();
        } else if (state instanceof TransferViewState.NeedStorage) {
            return new TransferNotificationRenderer_NeedStorage();
        } else if (state instanceof TransferViewState.NeedStorageNoUpgrade) {
            return new TransferNotificationRenderer_NeedStorageNoUpgrade();
        } else if (state instanceof TransferViewState.Paused) {
            return new TransferNotificationRenderer_Paused();
        } else if (state instanceof TransferViewState.AutoPaused) {
            return new TransferNotificationRenderer_AutoPaused();
        } else if (state instanceof TransferViewState.TermsAndConditionsNotAccepted) {
            return new TransferNotificationRenderer_TermsAndConditionsNotAccepted();
        } else if (state instanceof TransferViewState.MandatoryEmailNotSet) {
            return new TransferNotificationRenderer_MandatoryEmailNotSet();
        } else {
            return null;
        }
    }

    /**
     * Action labels are looked up by localization key each time a notification is built, so they
     * follow the current language.
     */
    private String getResumeActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_resume");
    }

    private String getPauseActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_pause");
    }

    private String getRetryActionText() {
        return AndroidLocalization.from(context).getLanguage("native_notification_action_retry");
    }

    private NotificationCompat.Builder builder() {

        AndroidLocalization localization = new AndroidLocalization(context);
        // Channel ids are required by NotificationCompat.Builder on Android 8 and later. This one
        // comes from ChannelIdProvider for the upload transfer channel.
        String channelId = ChannelIdProvider.from(context, localization).getNotificationChannelId(ChannelIdProvider.Channel.UPLOAD_TRANSFER_NOTIFICATION_CHANNEL);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // The accent color is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        }

        // setShowWhen(false) hides the timestamp. A priority of -1 equals
        // NotificationCompat.PRIORITY_LOW.
        return builder
                .setShowWhen(false)
                .setPriority(-1); // will not use "peeking"
    }

    /**
     * A tap sends a broadcast to StartApplicationIntentReceiver, built to open the main screen's
     * HIGHLIGHT_WIDGET.
     */
    private PendingIntent openAppIntent() {
        Intent openApp = StartApplicationIntentReceiver.getIntentBuilder()
                .withWidget(MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
                .build(context.getApplicationContext());
        // Request code 0 with FLAG_UPDATE_CURRENT means the same PendingIntent is returned on
        // every call and its extras are refreshed, rather than a new one being created.
        return PendingIntent.getBroadcast(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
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

    /**
     * PendingIntent identity ignores extras. Every intent built here targets the same receiver
     * with request code 0, so they are all one PendingIntent, and FLAG_UPDATE_CURRENT overwrites
     * its EXTRA_VIEW_INTENT with the latest value. Each renderer therefore attaches at most one of
     * them, and building a new one also retargets the intent of the notification already posted.
     */
    private PendingIntent createPendingIntentFor(TransferViewIntent intent) {
        Intent forcePlay = new Intent(context.getApplicationContext(), UploadTransferViewIntentReceiver.class);
        forcePlay.putExtra(EXTRA_VIEW_INTENT, intent);
        return PendingIntent.getBroadcast(context, 0, forcePlay, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Attached as the delete intent on the non-running notifications. It targets a different
     * receiver class, so it never shares identity with the intents from createPendingIntentFor.
     */
    private PendingIntent getTransferNotificationDismissedIntent() {
        Intent forcePlay = new Intent(context.getApplicationContext(), UploadNotificationDismissedReceiver.class);
        return PendingIntent.getBroadcast(context, 0, forcePlay, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The dismissed status lives in UploadNotificationDismissedReceiver and is static, so every
     * renderer and receiver sees the same value.
     */
    private boolean isTransferNotificationDismissed() {
        return UploadNotificationDismissedReceiver.isTransferNotificationDismissed();
    }

    private void resetDismissedTransferStatus() {
        UploadNotificationDismissedReceiver.resetDismissedTransferStatus();
    }

    /**
     * Each renderer builds the Notification for its state, or returns null when nothing should be
     * shown.
     */
    private interface TransferNotificationRenderer<T extends TransferViewState> {
        Notification render(T state, TransferNotificationBuilder builder);
    }

    /**
     * Inner, non-static classes, so every renderer can call the outer helpers for PendingIntents,
     * labels and the dismissed status.
     */
    private class TransferNotificationRenderer_Idle implements TransferNotificationRenderer<TransferViewState.Idle> {
        @Override
        public Notification render(TransferViewState.Idle state, TransferNotificationBuilder builder) {
            return null;
        }
    }

    /**
     * Pending neither checks nor resets the dismissed status and attaches no delete intent, so it
     * appears even after a dismissal. It shows an indeterminate progress bar and one pause action.
     */
    private class TransferNotificationRenderer_Pending implements TransferNotificationRenderer<TransferViewState.Pending> {
        @Override
        public Notification render(TransferViewState.Pending state, TransferNotificationBuilder builder) {

            Notification notification = builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getDetails())
                    .setProgressIndeterminate()
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_pause_circle_filled_black_24dp,
                            getPauseActionText(),
                            getPauseIntent()))
                    .build();

            return notification;
        }
    }

    /**
     * Ongoing, so it stays until replaced or cancelled. It carries determinate progress from the
     * state and a pause action.
     */
    private class TransferNotificationRenderer_Running implements TransferNotificationRenderer<TransferViewState.Running> {
        @Override
        public Notification render(TransferViewState.Running state, TransferNotificationBuilder builder) {
            // Resetting here means that once uploads run again, a later paused, failed or blocked
            // state shows its notification even if the previous one was swiped away.
            resetDismissedTransferStatus();

            Notification notification = builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getDetails())
                    .setProgress(state.getProgress())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(true)
                    .setActionIntent(openAppIntent())
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_pause_circle_filled_black_24dp,
                            getPauseActionText(),
                            getPauseIntent()))
                    .build();

            return notification;
        }
    }

    /**
     * Tapping opens the app. Subtitle and details are both taken from the state.
     */
    private class TransferNotificationRenderer_NoConnection implements TransferNotificationRenderer<TransferViewState.NoConnection> {
        @Override
        public Notification render(TransferViewState.NoConnection state, TransferNotificationBuilder builder) {

            // After a dismissal, this state stays hidden until a Running state resets the status.
            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Tapping sends ChangeSettingsIntent through UploadTransferViewIntentReceiver instead of
     * opening the app.
     */
    private class TransferNotificationRenderer_Roaming implements TransferNotificationRenderer<TransferViewState.Roaming> {
        @Override
        public Notification render(TransferViewState.Roaming state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getChangeSettingsIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Same shape as Roaming: the tap sends ChangeSettingsIntent, and the notification is hidden
     * after a dismissal.
     */
    private class TransferNotificationRenderer_NeedWifi implements TransferNotificationRenderer<TransferViewState.NeedWifi> {
        @Override
        public Notification render(TransferViewState.NeedWifi state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getChangeSettingsIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Tapping sends GetStorageIntent through UploadTransferViewIntentReceiver.
     */
    private class TransferNotificationRenderer_NeedStorage implements TransferNotificationRenderer<TransferViewState.NeedStorage> {
        @Override
        public Notification render(TransferViewState.NeedStorage state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(getGetStorageIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Unlike NeedStorage, tapping only opens the app, since no storage intent is attached.
     */
    private class TransferNotificationRenderer_NeedStorageNoUpgrade implements TransferNotificationRenderer<TransferViewState.NeedStorageNoUpgrade> {
        @Override
        public Notification render(TransferViewState.NeedStorageNoUpgrade state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle(state.getSubtitle())
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * The subtitle is cleared and the state's details go into the details line. The resume button
     * sends PlayIntent.
     */
    private class TransferNotificationRenderer_Paused implements TransferNotificationRenderer<TransferViewState.Paused> {
        @Override
        public Notification render(TransferViewState.Paused state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_play_circle_filled_black_24dp,
                            getResumeActionText(),
                            getPlayIntent()))
                    .build();

            return notification;
        }
    }

    /**
     * Identical to Paused except that the resume button sends ForcePlayIntent rather than
     * PlayIntent.
     */
    private class TransferNotificationRenderer_AutoPaused implements TransferNotificationRenderer<TransferViewState.AutoPaused> {
        @Override
        public Notification render(TransferViewState.AutoPaused state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_play_circle_filled_black_24dp,
                            getResumeActionText(),
                            getForcePlayIntent()))
                    .build();

            return notification;
        }
    }

    /**
     * No action button: the only way forward is the tap, which opens the app.
     */
    private class TransferNotificationRenderer_TermsAndConditionsNotAccepted implements TransferNotificationRenderer<TransferViewState.TermsAndConditionsNotAccepted> {
        @Override
        public Notification render(TransferViewState.TermsAndConditionsNotAccepted state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Like the terms renderer: no action button, and tapping opens the app.
     */
    private class TransferNotificationRenderer_MandatoryEmailNotSet implements TransferNotificationRenderer<TransferViewState.MandatoryEmailNotSet> {
        @Override
        public Notification render(TransferViewState.MandatoryEmailNotSet state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .build();

            return notification;
        }
    }

    /**
     * Adds a retry button that sends RetryIntent, while a tap still opens the app.
     */
    private class TransferNotificationRenderer_Failed implements TransferNotificationRenderer<TransferViewState.Failed> {
        @Override
        public Notification render(TransferViewState.Failed state, TransferNotificationBuilder builder) {

            if(isTransferNotificationDismissed()) {
                return null;
            }

            Notification notification =  builder
                    .setTitle(state.getTitle())
                    .setSubtitle("")
                    .setDetails(state.getDetails())
                    .setSmallIcon(R.drawable.ic_logo_notify)
                    .setLargeIcon(state.getThumbnailPath())
                    .setOngoing(false)
                    .setActionIntent(openAppIntent())
                    .setDeleteIntent(getTransferNotificationDismissedIntent())
                    .addAction(new NotificationCompat.Action(
                            R.drawable.ic_restart_black_24dp,
                            getRetryActionText(),
                            getRetryIntent()))
                    .build();

            return notification;
        }
    }
}
