package com.gallavio.client.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.localization.LocalizationUtils;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.LabelRemoteBitmapsProvider;
import com.gallavio.dal.LabelUsersRepository;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Builds and shows the app's system notifications through the DisplayManager. Most notices use
 * NOTIFICATION_ID_BASIC and hide every notice already on screen first. Label notices use per-label
 * ids and leave others in place. The changed credentials notice ignores the enabled flag.
 */
public class NotificationController {

    private static final String TAG_LOG = NotificationController.class.getSimpleName();
    
    private DisplayManager displayManager;
    private Localization localization;
    /**
     * Minimum item count a highlight needs before its notice offers to play a movie.
     */
    private static final int MIN_NUMBER_OF_ITEMS_PER_MOVIE = 5;

    /**
     * Static, so enabling or disabling through any instance affects every NotificationController.
     * Starts as true.
     */
    private static volatile boolean enabled = true;
    
    /**
     * Fixed ids. Label notices instead use derived ids such as 1507 and 1607; see
     * getNotificationIdForNewLabelItems.
     */
    public static final int NOTIFICATION_ID_BASIC = 12;
    public static final int NOTIFICATION_ID_SPACESAVER = 14;
    public static final int NOTIFICATION_ID_NEW_ITEM_LABELS = 15;
    public static final int NOTIFICATION_ID_NEW_USER_LABELS = 16;
    public static final int NOTIFICATION_ID_EMAIL_VALIDATION = 17;

    /**
     * Extra key carrying the highlight label id on highlight notices.
     */
    public static final String HIGHLIGHT_ID_FROM_NOTIFICATION = "HIGHLIGHT_ID_FROM_NOTIFICATION";
    /**
     * Extra key carrying the boolean that says whether the notice offers to play the movie.
     */
    public static final String PLAY_MONTAGE_FROM_NOTIFICATION = "PLAY_MONTAGE_FROM_NOTIFICATION";

    public NotificationController(Controller controller) {
        // Both references are read once here. If the controller later holds different ones, this
        // instance does not see them.
        this.displayManager = controller.getDisplayManager();
        this.localization = controller.getLocalization();
    }


    /**
     * CHANGED CREDENTIALS
     * id = 12
     * Screen ==  HOME
     * isPersistent == false
     * Analytics
     */
    public void showNotificationChangedCredentials() {

        String title   = localization.getLanguage("notification_no_longer_active");
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("notification_invalid_credentials");

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 1, title,
                        appName, msgText, null)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.DEFAULT_NOTIFICATION_CHANNEL);

        showNotificationAllways(notificationData,
                NotificationAnalytics.Events.CHANGED_CREDENTIALS);
        
    }

    /**
     * NEW STUFF IN FAMILY WALL NOTIFICATION
     * id = 12
     * Screen ==  HOME and then FAMILY
     * isPersistent == false
     * Analytics
     */
    public void showNotificationNewItemIntoFamilyWall(Long itemUid) {

        // this downloads a thumbnail so must be run in background
        retrieveFamilyItemBitmap(itemUid).subscribe(
                bitmap -> showFamilyNotificationWithPreview(bitmap)  // got a bitmap
                , e -> showFamilyNotificationWithPreview(null)       // no bitmap :(
        );

    }

    /**
     * Called from the retrieval subscriber on the io thread, with a null bitmap when the lookup,
     * download or decode failed.
     */
    private void showFamilyNotificationWithPreview(@Nullable Bitmap bitmap) {
        String title   = localization.getLanguage("family_wall_new_stuff_in_family_hub_notification");
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("family_wall_new_stuff_in_family_hub_notification");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.FAMILY_SCREEN);

        NotificationData notificationData = NotificationData.Factory.create
                    (NOTIFICATION_ID_BASIC, 0, title,
                        appName, msgText, screenIds)
                .setPersistent(false)
                .setMakeSound(true)
                .setBitmapPreview(bitmap)
                .setChannel(ChannelIdProvider.Channel.NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.NEW_STUFF_IN_FAMILY);
    }

    /**
     * Selects the right item from the family library and downloads a thumbnail
     * These operations can be slow (db queries and http request)
     */
    private Single<Bitmap> retrieveFamilyItemBitmap(Long itemUid) {
        // Runs on an io thread. Any exception thrown here becomes onError. A null from decodeFile,
        // for a missing or undecodable file, is also an error, because an RxJava 2 Single cannot
        // emit null. Either way the subscriber falls back to a notice without a preview.
        return Single.fromCallable(() -> {
            Controller controller = Controller.getInstance();
            RefreshablePlugin plugin = controller.getRefreshablePluginManager().getFamilyPlugin();

            Tuple item = MediaMetadataUtils.retrieveItemTuple(itemUid,
                    plugin.getMetadataTable());

            ThumbnailsProvider thumbProvider = new ThumbnailsProvider(
                    plugin.getSapiRemoteItemsRetriever(),
                    plugin.getThumbnailsNameProvider(),
                    controller);

            String path = thumbProvider.getRemotePreview(item, plugin.getMetadataTable());

            // decodeFile returns null when the file cannot be decoded, which ends this Single in
            // onError.
            return BitmapFactory.decodeFile(path);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * CREATE FAMILY
     * id = 12
     * Screen ==  HOME then FAMILY
     * isPersistent == false
     * Analytics
     */
    public void showNotificationCreateYourFamily() {

        String title   = localization.getLanguage("family_notification_invitation_create_family");
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("family_notification_invitation_create_family");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.FAMILY_SCREEN);

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 0, title,
                        appName, msgText, screenIds)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.CREATE_FAMILY);
        
    }

    /**
     * GRACE PERIOD
     * id = 12
     * isPersistent == false
     * Analytics
     */
    public void showNotificationAccountInGracePeriod(){
        String title    = LocalizationUtils.getMessageWithAppName(localization, "grace_period_message_native_notification");
        String appName  = localization.getLanguage("app_name");
        String msgText  = LocalizationUtils.getMessageWithAppName(localization, "grace_period_message_native_notification");
        // Title and body come from the same key, with the app name filled in by LocalizationUtils.
        NotificationData notificationData = NotificationData.Factory.create(NOTIFICATION_ID_BASIC, 0, title, appName, msgText, null)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.DEFAULT_NOTIFICATION_CHANNEL);
        showNotification(notificationData, NotificationAnalytics.Events.GRACE_PERIOD);
    }

    /**
     * FREE UNPROTECTED ITEMS NOTIFICATION
     * id = 12
     * Screen ==  HOME then SECURE_STUFF
     * isPersistent == false
     * Analytics
     */
    public void showNotificationThisDeviceUnprotectedItems() {

        String title   = localization.getLanguage("thisDevice_unprotectedItems_notificationMessage");
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("thisDevice_unprotectedItems_notificationMessage");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.SECURE_STUFF_SCREEN_ID);

        NotificationData notificationData = NotificationData.Factory.create
                (
                NOTIFICATION_ID_BASIC, 
                0, 
                title,
                appName, 
                msgText,
                screenIds)
                .setPersistent(false)
                .setExtra("SECURE_STUFF", "FROM_NOTIFICATION")
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.THIS_DEVICE);
    }

    /**
     * MY CONNECTIONS
     * id = 12
     * Screen ==  HOME then MY_CONNECTIONS
     * isPersistent == false
     * Analytics
     */
    public void showNotificationMyConnections() {
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("my_connections_notification");
        // The app name fills ${APP_NAME}, and the result serves as both title and body.
        String msgTextReplaced = StringUtil.replaceAll(msgText, "${APP_NAME}", appName);

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID);

        NotificationData notificationData = NotificationData.Factory.create
                (
                NOTIFICATION_ID_BASIC,
                0,
                msgTextReplaced,
                appName,
                msgTextReplaced, // Title and body texts are the same
                screenIds)
                .setPersistent(false)
                .setExtra("MY_CONNECTIONS", "FROM_NOTIFICATION")
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.MY_CONNECTIONS);
    }    
    
    /**
     * Hide a showed notification with the notification id.
     *
     * @param notificationId The notification identifier.
     */
    public void hideNotification(int notificationId) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Hiding notification with id " + notificationId);
        }
        // Every display call is skipped when the controller supplied no DisplayManager.
        if (displayManager != null) {
            displayManager.hideNotification(notificationId);
        }
    }

    /**
     * Hide all the showed notifications.
     */
    public void hideAllNotifications() {
        if (displayManager != null) {
            displayManager.hideAllNotifications();
        }
    }
    

    /**
     * Enable the notification
     */
    public synchronized void enableNotifications() {
        Log.trace(TAG_LOG, "enableNotifications");
        // The flag is set even when displayManager is null, so later showNotification calls follow
        // it either way.
        enabled = true;
        if (displayManager != null) {
            displayManager.enableNotifications();
        }
    }

    /**
     * Disable the notification
     */
    public synchronized void disableNotifications() {
        Log.trace(TAG_LOG, "disableNotifications");
        enabled = false;
        if (displayManager != null) {
            displayManager.disableNotifications();
        }
    }

    /**
     * Hiding runs before the enabled check. With notifications disabled, a call still clears
     * whatever is showing and then shows nothing. Passing false for hideProvious leaves the other
     * notices in place.
     */
    private void showNotification(boolean hideProvious, NotificationData notificationData, NotificationAnalytics.Events event) {
        if (hideProvious) {
            hideAllNotifications();
        }
        if (enabled) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, () -> "Show notification with id " + notificationData.getId());
            }
            if (displayManager != null) {
                displayManager.showNotification(notificationData, event);
            }
        } else if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, () -> "Don't show notification with id " + notificationData.getId());
        }
    }

    /**
     * Default path: everything currently showing is hidden before this notice appears.
     */
    private void showNotification(NotificationData notificationData, NotificationAnalytics.Events event) {
        showNotification(true, notificationData, event);
    }

    // Allways show the notification and ignores if notifications are available
    private void showNotificationAllways(NotificationData notificationData, NotificationAnalytics.Events event) {
        hideAllNotifications();
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Ignoring if notifications are available and showing notification with id " + notificationData.getId());
        }
        if (displayManager != null) {
            displayManager.showNotification(notificationData, event);
        }
    }

    /**
     * NEW MEMBER/S IN YOUR FAMILY NOTIFICATION
     * id = 12
     * Screen ==  HOME, then FAMILY
     * isPersistent == false
     * Analytics
     */
    public void showNotificationNewMemberInYourFamily(String username) {

        String appName = localization.getLanguage("app_name");
        String msgText = computeNewMemberInFamilyNotificationMessage(username);

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.FAMILY_SCREEN);

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 0, msgText,
                        appName, msgText, screenIds)
                .setPersistent(false)
                .setMakeSound(true)
                .setChannel(ChannelIdProvider.Channel.NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.NEW_MEMBER_IN_FAMILY);
        
    }

    /**
     * Plural variant: no user is named, so no lookup or placeholder substitution is needed.
     */
    public void showNotificationNewMembersInYourFamily() {

        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("family_notification_new_members_in_family");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.FAMILY_SCREEN);

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 0, msgText,
                        appName, msgText, screenIds)
                .setPersistent(false)
                .setMakeSound(true)
                .setChannel(ChannelIdProvider.Channel.NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.NEW_MEMBER_IN_FAMILY);
    }

    private String computeNewMemberInFamilyNotificationMessage(String username){
        String msgText = localization.getLanguage("family_notification_new_member_in_family");
        // Every ${USER} placeholder is replaced by the given username.
        return StringUtil.replaceAll(msgText, "${USER}", username);
    }

    /**
     * SPACE SAVER CRITICAL
     * id = 14
     * Screen ==  HOME then EXPAND_PHONE
     * isPersistent == false
     * Analytics
     */
    public void showNotificationSpaceSaverCritical() {

        String title = localization.getLanguage("expand_phone_notification_low_space_critical_description");
        
        //Replace ${SIZE} with real size info
        long size = PlatformFactory.getSpaceSaver().computeSpaceSaverInfo().getSpace();
        // The space reported by the space saver, in human-readable units. String.replace swaps
        // every ${SIZE} in the text.
        String sizeStr = MetadataItemUtils.getFileSizeAsHuman(size);
        title = title.replace("${SIZE}", sizeStr);

        String appName = localization.getLanguage("app_name");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_SPACESAVER, 0, title,
                        appName, title, screenIds)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.FREE_UP_STORAGE);
    }

    /**
     * SPACE SAVER NORMAL
     * id = 14
     * Screen ==  HOME then EXPAND_PHONE
     * isPersistent == false
     * Analytics
     */
    public void showNotificationSpaceSaverNormal() {

        String title = localization.getLanguage("expand_phone_notification_low_space_normal_description");

        //Replace ${SIZE} with real size info
        long size = PlatformFactory.getSpaceSaver().computeSpaceSaverInfo().getSpace();
        // Same substitution as the critical notice. Only the text key differs.
        String sizeStr = MetadataItemUtils.getFileSizeAsHuman(size);
        title = title.replace("${SIZE}", sizeStr);

        String appName = localization.getLanguage("app_name");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_SPACESAVER, 0, title,
                        appName, title, screenIds)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.FREE_UP_STORAGE);

    }

    /**
     * CREATE BLOG
     * id = 12
     * Screen ==  BLOG activity
     * isPersistent == false
     * Analytics
     */
    public void showNotificationCreateBlog() {

        String title   = localization.getLanguage("blog_notification_invitation_create_blog_subtitle");
        String appName = localization.getLanguage("blog_notification_invitation_create_blog_title");
        String msgText = localization.getLanguage("blog_notification_invitation_create_blog_subtitle");

        NotificationData notificationData = NotificationData.Factory.create
                (
                NOTIFICATION_ID_BASIC,
                0, 
                title,
                appName, 
                msgText, 
                null)
                .setPersistent(false)
                .setActivityClass(Controller.getInstance().getActivityClassProvider().getBlogActivity())
                .setChannel(ChannelIdProvider.Channel.FEATURE_INVITATION_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.CREATE_BLOG);
    }

    /**
     * NEW HIGHLIGHT
     * Pass this method a list of one or more highlights (labels)
     * If there is one, then this will call showNotificationNewHighlight
     * If there is more than one, then this will call showMultipleHighlightNotification instead
     * @param labels a list of highlights to pick from
     * @param allowMovie if true then the notification can say play movie
     */
    public void showNotificationNewHighlight(List<Label> labels, boolean allowMovie) {
        // If there's only one highlight then use the old behavior - pass it to
        // showNotificationNewHighlight() for old-school behavior
        if (labels.size() == 1) {
            // Exactly one label takes the single-highlight path, which can offer the movie. Two or
            // more labels use the "+N more" text, and allowMovie is ignored. The list must not be
            // empty: zero labels take the multiple path, where labels.get(0) throws
            // IndexOutOfBoundsException.
            showNotificationNewHighlight(labels.get(0), allowMovie);
        } else {
            showMultipleHighlightNotification(labels);
        }
    }

    /**
     * NEW MULTIPLE HIGHLIGHT
     * This will create a new featured content notification that says "New {x} photos +N more"
     * isPersistent == false
     * Analytics
     */
    private void showMultipleHighlightNotification(List<Label> labels) {
        // this downloads a thumbnail so must be run in background
        Label labelToShow = labels.get(0);
        // Counts every label, including the one named in the text. The message subtracts one, so 4
        // labels read "... +3 more".
        int numberRemaining = labels.size();
        retrieveHighlightPreview(labelToShow).subscribe(
                bitmap -> showMultipleHighlightNotificationWithPreview(labelToShow, bitmap, numberRemaining)  // got a bitmap
                , e -> showMultipleHighlightNotificationWithPreview(labelToShow, null, numberRemaining)       // no bitmap :(
        );
    }

    /**
     * NEW HIGHLIGHT
     * This will create a new featured content notification that says "New {x} photos"
     * isPersistent == false
     * Analytics
     */
    public void showNotificationNewHighlight(Label label, boolean allowMovie) {
        // this downloads a thumbnail so must be run in background
        retrieveHighlightPreview(label).subscribe(
            bitmap -> showHighlightNotificationWithPreview(label, bitmap, allowMovie)  // got a bitmap
                , e -> showHighlightNotificationWithPreview(label, null, allowMovie)       // no bitmap :(
            );

    }

    /**
     * This will create a new featured content notification that says "New {x} photos +N more"
     */
    private void showMultipleHighlightNotificationWithPreview(Label label, @Nullable Bitmap bitmap, int numberRemaining) {
        String appName = localization.getLanguage("app_name");

        String message =
            StringUtil.replaceAll(
                    localization.getLanguage("highlight_notification_text_multiple"),
                    "${LABEL_NAME}", label.getName());

        // Subtracting one excludes the label already named: with 3 labels, ${N} becomes 2.
        message = StringUtil.replaceAll(
                message,
                "${N}",
                String.valueOf(numberRemaining - 1));

        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 0, message,
                        appName, message, null)
                .setPersistent(false)
                .setBitmapPreview(bitmap)
                .setExtra("EXTRA_WIDGET_ID", MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
                .setExtra(HIGHLIGHT_ID_FROM_NOTIFICATION, label.getId())
                .setChannel(ChannelIdProvider.Channel.HIGHLIGHTS_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
            NotificationAnalytics.Events.NEW_HIGHLIGHT_MULTIPLE);
    }

    /**
     * This will create a new featured content notification that says "New {x} photos"
     */
    private void showHighlightNotificationWithPreview(Label label, @Nullable Bitmap bitmap, boolean allowMovie) {
        // Check if the label supports movies
         allowMovie =
             allowMovie && label.getItemsCount() >= MIN_NUMBER_OF_ITEMS_PER_MOVIE;

         // allowMovie has been narrowed above to labels with at least
         // MIN_NUMBER_OF_ITEMS_PER_MOVIE (5) items. A label of 4 items gets the plain text even
         // when the caller allowed a movie. The narrowed flag also goes into
         // PLAY_MONTAGE_FROM_NOTIFICATION and picks the analytics event.
         String message;
         String title;
         if(allowMovie) {
             message = localization.getLanguage("highlight_notification_watch_movie_text");
             title = localization.getLanguage("highlight_notification_watch_movie_title");
         } else {
             message = localization.getLanguage("highlight_notification_text");
             title = localization.getLanguage("app_name");
         }

         // In the plain branch the title is the app name, so this only changes it if that text
         // holds ${LABEL_NAME}.
         title = StringUtil.replaceAll(title, "${LABEL_NAME}", label.getName());
         message = StringUtil.replaceAll(message, "${LABEL_NAME}", label.getName());

         NotificationData notificationData =
         NotificationData.Factory.create(
             NOTIFICATION_ID_BASIC,
             0,
             message,
             title,
             message,
             null)
             .setPersistent(false)
             .setBitmapPreview(bitmap)
             .setExtra("EXTRA_WIDGET_ID", MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
             .setExtra(HIGHLIGHT_ID_FROM_NOTIFICATION, label.getId())
             .setExtra(PLAY_MONTAGE_FROM_NOTIFICATION, allowMovie)
             .setChannel(ChannelIdProvider.Channel.HIGHLIGHTS_NOTIFICATION_CHANNEL);

         // A null origin, or any origin other than "flashback" and "event", keeps the UNKNOWN
         // event.
         NotificationAnalytics.Events event = NotificationAnalytics.Events.NEW_HIGHLIGHT_UNKNOWN;
         // Needed because a switch on a null String throws NullPointerException.
         if(label.getOrigin()!=null) {
             switch (label.getOrigin()) {
                 case "flashback":
                     event = allowMovie ?
                         NotificationAnalytics.Events.NEW_HIGHLIGHT_FLASHBACK_MOVIE :
                         NotificationAnalytics.Events.NEW_HIGHLIGHT_FLASHBACK;
                     break;
                 case "event":
                     event = allowMovie ?
                         NotificationAnalytics.Events.NEW_HIGHLIGHT_EVENT_MOVIE :
                         NotificationAnalytics.Events.NEW_HIGHLIGHT_EVENT;
                     break;
             }
         }

         showNotification(notificationData, event);
    }

    /**
     * Selects the cover item of the highlight and downloads a thumbnail
     * These operations can be slow (db queries and http request)
     */
    private Single<Bitmap> retrieveHighlightPreview(Label label) {
        // As with the family preview, exceptions (including a label without a cover) and a null
        // bitmap all end in onError, and the notice is then shown without an image.
        return Single.fromCallable(() -> {
            Controller controller = Controller.getInstance();
            // 2048 is the same plugin id the face consent notice passes as
            // REFRESHABLE_PLUGIN_ID_PARAM.
            RefreshablePlugin plugin = controller.getRefreshablePluginManager().getSourcePlugin(2048);

            Tuple item = MediaMetadataUtils.getItemFromGuid(
                    label.getCover().getCoverItemId(),
                    plugin.getMetadataTable());

            ThumbnailsProvider thumbProvider = new ThumbnailsProvider(
                    plugin.getSapiRemoteItemsRetriever(),
                    plugin.getThumbnailsNameProvider(),
                    controller);

            String path = thumbProvider.getRemotePreview(item, plugin.getMetadataTable());

            return BitmapFactory.decodeFile(path);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Shows a notification for shared labels with new items included.
     * This will create a new featured content notification that says "New {x} photos in {label} from {users}"
     * @param label the label that has new items
     * @param sharedId the shared album Id.
     * @param makeSound {@code true} when must the device should make a sound to notify the user, {@code false} otherwise.
     */
    public void showNotificationNewItemsIntoLabel(Label label, String sharedId, boolean makeSound) {
        retrieveSharedLabelItemPreview(sharedId, label).subscribe(
                bitmap -> showNotificationNewItemsIntoLabelWithPreview(label, makeSound, bitmap)  // got a bitmap
                , e -> showNotificationNewItemsIntoLabelWithPreview(label, makeSound, null)       // no bitmap :(
        );
    }

    /**
     * Shows a notification for shared labels with new items included.
     * Uses a passed bitmap as the preview for the notification.
     * @param label the label that has new items
     * @param makeSound {@code true} when must the device should make a sound to notify the user, {@code false} otherwise.
     * @param previewImage an Image for the notification to get its preview.
     */
    public void showNotificationNewItemsIntoLabelWithPreview(Label label, boolean makeSound,
                                                         @Nullable Bitmap previewImage) {
        // The wording is chosen by the label type tag, and then ${LABEL_NAME} is filled in.
        String message = StringUtil.replaceAll(localization.getLanguageWithTag(
                "label_notification_new_items_text",
                label.getLabelType()), "${LABEL_NAME}",
                label.getName());

        NotificationData notificationData =
                NotificationData.Factory.create(
                        getNotificationIdForNewLabelItems(label),
                        0,
                        message,
                        localization.getLanguage("app_name"),
                        message,
                        null)
                        .setPersistent(false)
                        .setMakeSound(makeSound)
                        .setBitmapPreview(previewImage)
                        .setExtra("LABEL_ID_FROM_NOTIFICATION", label.getId())
                        .setExtra("LABEL_NOTIFICATION_TYPE",
                                "ITEM_NOTIFICATION_TYPE")
                        .setChannel(ChannelIdProvider.Channel.NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL);

        // Other notices stay on screen. Since each label has its own id, notices for several
        // labels can be shown together.
        showNotification(
                false,
                notificationData,
                NotificationAnalytics.Events.NEW_ITEMS_IN_LABEL);
    }

    /**
     * Assembles a new SAPI handler chain from the current configuration on every call; nothing is
     * cached between notices.
     */
    private LabelRemoteBitmapsProvider createLabelRemoteBitmapsProvider() {
        Controller controller = Controller.getInstance();
        Configuration configuration = controller.getConfiguration();
        SapiHandler sapiHandler =
            new SapiHandler(configuration, configuration.getCredentialsProvider());
        SapiSyncHandler sapiSyncHandler = new SapiSyncHandler(configuration);
        LabelSapiManager labelSapiManager = new LabelSapiManager(sapiHandler, sapiSyncHandler);
        LabelRemoteBitmapsProvider labelRemoteBitmapsProvider =
            new LabelRemoteBitmapsProvider(labelSapiManager);

        return labelRemoteBitmapsProvider;
    }

    /**
     * Retrieves the item preview for a certain some label.
     * @param sharedId the label's sharedId
     * @param label the current label
     * @return a Single with the thumbnail
     */
    private Single<Bitmap> retrieveSharedLabelItemPreview(String sharedId, Label label) {
        // Builds a fresh provider chain on each call. A null or non-numeric sharedId makes
        // Long.parseLong throw NumberFormatException, which lands in onError, so the notice
        // appears without a preview.
        return Single.fromCallable(() -> {
            LabelRemoteBitmapsProvider labelRemoteBitmapsProvider = createLabelRemoteBitmapsProvider();
            Bitmap previewImage = labelRemoteBitmapsProvider.getCoverBitmap(Long.parseLong(sharedId), label.getGuid());

            return previewImage;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Shows a notification for shared labels with new users added.
     * @param label the label that has new users
     * @param userIdList the NEW users id - this list does NOT contain all users in the label
     * @param makeSound {@code true} when must the device should make a sound to notify the user, {@code false} otherwise.
     */
    public void showNotificationNewUsersJoinedLabel(Label label,
                                                    List<String> userIdList,
                                                    boolean makeSound) {
        String message = getMessageForNewLabelUsersNotifications(label, userIdList);

        NotificationData notificationData = NotificationData.Factory.create(
                getNotificationIdForNewLabelUsers(label),
                0,
                message,
                localization.getLanguage("app_name"),
                message,
                null)
                .setPersistent(false)
                .setMakeSound(makeSound)
                .setExtra("LABEL_ID_FROM_NOTIFICATION", label.getId())
                .setExtra("LABEL_NOTIFICATION_TYPE",
                        "USER_NOTIFICATION_TYPE")
                .setChannel(ChannelIdProvider.Channel.NEW_CONTENT_SHARED_NOTIFICATION_CHANNEL);

        // As with new items, other notices stay on screen. A repeat for the same label reuses its
        // id, which is why the message check looks for an active notice under that id.
        showNotification(
                false,
                notificationData,
                NotificationAnalytics.Events.NEW_USERS_IN_LABEL);
    }
    
    /**
     * FACE CONSENT
     * id = 12
     * Screen ==  HOME then GALLERY
     * isPersistent == false
     * Analytics
     */
    public void showFaceConsentNotification() {

        String title   = localization.getLanguage("enable_face_consent_notification_message");
        String appName = localization.getLanguage("app_name");
        String msgText = localization.getLanguage("enable_face_consent_notification_message");
        
        Vector<Controller.ScreenID> screens = new Vector<>();
        screens.add(Controller.ScreenID.HOME_SCREEN_ID);
        screens.add(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID);
        
        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC, 0, title,
                        appName, msgText, screens)
                .setPersistent(false)
                .setExtra("REFRESHABLE_PLUGIN_ID_PARAM", Integer.valueOf(2048))
                .setExtra("FACE_RECOGNITION_SHOW_DIALOG", true)
                .setChannel(ChannelIdProvider.Channel.DEFAULT_NOTIFICATION_CHANNEL);

        showNotification(notificationData,
                NotificationAnalytics.Events.FACE_CONSENT);

    }

    /**
     * EMAIL INVITATION
     * id = 17
     * Screen ==  HOME then ACCOUNT_SETTINGS
     * isPersistent == false
     * Analytics
     *
     * @param isEmailNotValid true, notification title shows invalid email error
     */
    public void showEmailInvitationNotification(boolean isEmailNotValid) {

        String title =
                isEmailNotValid
                        ? localization.getLanguage(
                                "email_invitation_notification_title_email_not_valid")
                        : localization.getLanguage(
                                "email_invitation_notification_title_no_email");

        String msgText = isEmailNotValid
                ? localization.getLanguage(
                "email_invitation_notification_message_email_not_valid")
                : localization.getLanguage(
                "email_invitation_notification_message_no_email");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID);

        // The title also fills the slot that other notices give to the app name.
        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_EMAIL_VALIDATION,
                        0,
                        title,
                        title,
                        msgText,
                        screenIds)
                .setPersistent(false)
                .setChannel(ChannelIdProvider.Channel.DEFAULT_NOTIFICATION_CHANNEL);

        showNotification(notificationData, NotificationAnalytics.Events.EMAIL_VALIDATION);
    }

    /**
     * Shows the Pic of the Day notification that includes the image as preview.
     * @param previewImage the image to show as preview.
     */
    public void showPicOfTheDayNotificationWithPreview(@NonNull Bitmap previewImage) {
        final String title = localization.getLanguage(
                "pic_of_the_day_notification_title");
        final String message = localization.getLanguage(
                "pic_of_the_day_notification_message");

        Vector<Controller.ScreenID> screenIds = new Vector<>();
        screenIds.add(Controller.ScreenID.HOME_SCREEN_ID);
        screenIds.add(Controller.ScreenID.POTD_PREVIEW_SCREEN_ID);

        // No download happens here: the caller supplies the preview bitmap, which must be
        // non-null.
        NotificationData notificationData = NotificationData.Factory.create
                (NOTIFICATION_ID_BASIC,
                        0,
                        title,
                        title,
                        message,
                        screenIds)
                .setPersistent(false)
                .setBitmapPreview(previewImage)
                .setExtra("EXTRA_WIDGET_ID",
                        MainScreenController.WidgetId.HIGHLIGHT_WIDGET)
                .setChannel(
                        ChannelIdProvider.Channel.NEW_PIC_OF_THE_DAY_NOTIFICATION_CHANNEL);

        showNotification(
                notificationData,
                NotificationAnalytics.Events.NEW_PIC_OF_THE_DAY);
    }

    /**
     * Returns an int id for NEW USERS IN A LABEL notifications. Id values would be something like:
     * 1601, 1602... 160n.
     * Label ids are required to increase notifications' id variety.
     * @param label the current label
     * @return an integer identifier
     */
    private int getNotificationIdForNewLabelUsers(Label label){
        // Digits are joined as text, not added: label id 7 gives "1607" and so 1607, and id 42
        // gives 16042. Notices for different labels therefore never share an id. A label id of
        // eight or more digits pushes the string past the int range, and Integer.valueOf then
        // throws NumberFormatException.
        return Integer.valueOf("160" + String.valueOf(label.getId()));
    }

    /**
     * Returns an int id for NEW ITEMS IN A LABEL notifications. Id values would be something like:
     * 1501, 1502... 150n. Label ids are required to increase notifications' id variety.
     * @param label the current label
     * @return an integer identifier
     */
    private int getNotificationIdForNewLabelItems(Label label){
        // Same scheme with prefix "150": label id 7 gives 1507, and id 42 gives 15042. Because the
        // prefixes differ, an item notice and a user notice for the same label never share an id.
        // Label ids of eight or more digits overflow int, and Integer.valueOf throws
        // NumberFormatException.
        return Integer.valueOf("150" + String.valueOf(label.getId()));
    }

    /**
     * Retrieves the message required for a label that includes new users added. Some of the system's
     * rules for the message are described as follows:
     * <ul>
     * <li>If 1 new user & the user has a name = "{x} added to {label} from {name}"</li>
     * <li>If 1 new user & the user has no name = "{x} added to {label} from a shared user"</li>
     * <li>If multiple new users = "{x} added to {label}"</li>
     * </ul>
     *
     * @param label the current label
     * @param userIdList the new users id - this list does NOT contain all users in the label
     * @return the label message to be shown in the notification
     */
    private String getMessageForNewLabelUsersNotifications(Label label, List<String> userIdList) {

        String message;
        // The multi-user wording is also used while a user notice for this label is still active.
        // The new notice goes out under the same id, so naming only the latest user would drop the
        // users announced before.
        boolean showGenericMessage =
                userIdList.size() > 1
                || displayManager.isNotificationActive(getNotificationIdForNewLabelUsers(label));

        if (showGenericMessage) {
            message = StringUtil.replaceAll(
                    localization.getLanguageWithTag(
                            "label_notification_new_multiusers_text",
                            label.getLabelType()),
                    "${LABEL_NAME}",
                    label.getName());

        } else {
            // In the single-user path, ${LABEL_NAME} is filled here and ${USER_NAME} below.
            // userIdList must hold at least one id: an empty list with no active notice also lands
            // here, and get(0) throws IndexOutOfBoundsException.
            message = StringUtil.replaceAll(
                    localization.getLanguageWithTag(
                            "label_notification_new_user_text",
                            label.getLabelType()),
                    "${LABEL_NAME}",
                    label.getName());

            String userName;
            try {
                userName = LabelUsersRepository.getInstance()
                        .getUserByUserIdAndLabelId(userIdList.get(0), label.getId()).toString();
            } catch (IOException e) {
                Log.error(TAG_LOG, () -> "Cannot get the first/last name of the label member", e);
                // A failed lookup leaves the name empty, which the check below turns into the
                // generic shared-user text, so the notice is still shown.
                userName = "";

            }

            // A null or empty name falls back to the generic shared-user wording instead of
            // leaving ${USER_NAME} blank.
            String sharedUserName = StringUtil.isNullOrEmpty(userName) ?
                    localization.getLanguage(
                            "label_notification_generic_user_text") :
                    userName;

            message = StringUtil.replaceAll(
                    message,
                    "${USER_NAME}",
                    sharedUserName);
        }

        return message;
    }
}
