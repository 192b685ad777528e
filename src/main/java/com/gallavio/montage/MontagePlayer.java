/*
 * Turns gallery content into RealTimes stories and plays them inside the host screen. Both entry
 * points, play(Label) and playAdHoc, start an AsyncTask that shows a progress dialog. The task
 * builds a MediaItem list on a background thread through an online or offline list factory, then
 * validates the list on the UI thread before a Story is built. play(Story) collects player options
 * from fixed keys and optional app resources, creates a StoryPlayer through the UI wrapper and
 * keeps it in the player field, so onActivityResult can forward results to it. When playback ends,
 * the first saved story video in the response is handed to MediaItemImport.
 */
package com.gallavio.montage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.Hj128I;
import com.gallavio.client.controller.IMontagePlayer;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.functional.Optional;
import com.gallavio.montage.factory.IMediaItemListFactory;
import com.gallavio.montage.factory.MediaItemListValidator;
import com.gallavio.montage.factory.OfflineMediaItemListFactory;
import com.gallavio.montage.factory.OnlineMediaItemListFactory;
import com.gallavio.montage.factory.StoryFactory;
import com.gallavio.montage.provider.DefaultLocalItemsProvider;
import com.gallavio.montage.provider.DefaultRemoteItemsProvider;
import com.gallavio.montage.ui.ActivityUIWrapper;
import com.gallavio.montage.ui.FragmentUIWrapper;
import com.gallavio.montage.ui.UIWrapper;
import com.gallavio.montage.upload.MediaItemImport;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.security.AES;
import com.gallavio.util.Log;
import com.real.realtimes.MediaItem;
import com.real.realtimes.RealTimesException;
import com.real.realtimes.RealTimesSDK;
import com.real.realtimes.SdkOptionsUtil;
import com.real.realtimes.Story;
import com.real.realtimes.StoryPlayer;
import com.real.realtimes.StoryPlayerResponse;
import com.real.realtimes.StoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry point for rendering and playing Montage Stories.
 * There are two different user-facing ways of playing a story.
 * One is to play the content of a label (using {@link #play(Label)}).
 * Another is to play multiple items (using {@link #playAdHoc(List, RefreshablePlugin)}).
 *
 * Before accessing the Montage library, {@link #initialize(Context, Hj128I)} has to be invoked with a valid Montage key.
 *
 * Some options of the Montage library are configurable by the
 * client (such as the default soundtrack).
 */
public class MontagePlayer implements IMontagePlayer {

    private static final String LOG_TAG = "MontagePlayer";

    /**
     * Request code passed to playStory; results reach the player only through onActivityResult,
     * which forwards every request code without filtering on this value.
     */
    private static final int PLAYER_REQUEST_CODE = 1233;

    /**
     * Inclusive bounds on how many ids playAdHoc accepts: 2 to 100 ids pass, while 1 or 101 ids
     * are rejected with a toast that shows the bound itself.
     */
    private static final int AD_HOC_MOVIE_MIN_ITEMS_SIZE = 2;
    private static final int AD_HOC_MOVIE_MAX_ITEMS_SIZE = 100;

    /**
     * Names of optional resources looked up by name in the host app's package at play time; each
     * setup method adds its options only when every resource it needs resolves to a non-zero id.
     */
    private static final String REALTIMES_DEFAULT_SOUNDTRACK_TITLE_RESOURCE_NAME = "realtimes_default_soundtrack_title";
    private static final String REALTIMES_DEFAULT_SOUNDTRACK_ARTIST_RESOURCE_NAME = "realtimes_default_soundtrack_artist";
    private static final String REALTIMES_DEFAULT_SOUNDTRACK_ASSET_RESOURCE_NAME = "realtimes_default_soundtrack_asset";
    private static final String REALTIMES_DEFAULT_SOUNDTRACK_COVER_DRAWABLE_RESOURCE_NAME = "realtimes_default_soundtrack_cover_drawable";
    private static final String REALTIMES_POSTROLL_ASSET_RESOURCE_NAME = "realtimes_postroll_asset";
    private static final String REALTIMES_WATERMARK_ASSET_RESOURCE_NAME = "realtimes_watermark_asset";
    private static final String REALTIMES_WATERMARK_DRAWABLE_RESOURCE_NAME = "realtimes_watermark_drawable";

    /**
     * Hides whether the host is an Activity or a Fragment; it supplies the Context for resources,
     * dialogs and the cache directory, and it creates the StoryPlayer.
     */
    @NonNull
    private final UIWrapper uiWrapper;
    /**
     * Empty until a player is first created, and replaced each time play(Story) creates one, so
     * only the latest player receives forwarded activity results.
     */
    @NonNull
    private Optional<StoryPlayer> player = Optional.empty();

    /**
     * Constructors are private, so callers go through from(), which picks the wrapper matching the
     * host type.
     */
    private MontagePlayer(@NonNull Activity activity) {
        uiWrapper = new ActivityUIWrapper(activity);
    }

    private MontagePlayer(@NonNull Fragment fragment) {
        uiWrapper = new FragmentUIWrapper(fragment);
    }

    /**
     * Create new Montage player for given activity
     *
     * @param activity activity
     * @return instance of player
     */
    public static IMontagePlayer from(@NonNull Activity activity) {
        return new MontagePlayer(activity);
    }

    /**
     * Create new Montage player for given fragment
     *
     * @param fragment fragment
     * @return instance of player
     */
    public static IMontagePlayer from(@NonNull Fragment fragment) {
        return new MontagePlayer(fragment);
    }

    /**
     * Initialize the Montage SDK, for example like this:
     * <pre>
     * {@code
     *    @Override
     *    protected void onStart() {
     *        super.onStart();
     *        MontagePlayer.initialize(this, hj128I);
     *    }
     * }
     * </pre>
     *
     * @param context context
     * @param hj128I Montage Api Key
     */
    public static void initialize(@NonNull Context context, @NonNull Hj128I hj128I) {
        // The three fields of hj128I are Base64-decoded with flag 0 (Base64.DEFAULT) and decrypted
        // into the app key; any failure in decoding, decryption or SDK initialisation surfaces as
        // IllegalArgumentException, with the original kept as cause.
        try {
            // The decrypted bytes become a String using the platform default charset.
            String appKey = new String(AES.decrypt(Base64.decode(hj128I.B52, 0),
                    Base64.decode(hj128I.H64, 0),
                    Base64.decode(hj128I.V32, 0)));
            RealTimesSDK.initialize(context, appKey);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid RT SDK key", e);
        }
    }

    /**
     * Start the Montage import process for a share montage intent.
     *
     * @param intent the intent
     * @return whether or not intent was recognized as a Montage share intent
     */
    public static boolean handleShareIntent(Intent intent) {
        // Any Throwable, including errors from the SDK, is logged rather than propagated. The
        // intent counts as a Montage share intent only if its shared item was found.
        MediaItem mediaItem = null;
        try {
            mediaItem = StoryUtil.getSharedStoryVideo(intent);
            if (mediaItem == null) {
                return false;
            }
            new MediaItemImport().handleImport(mediaItem, Optional.empty());
            return true;
        } catch (Throwable t) {
            Log.error(LOG_TAG, () -> "Failed to handle share intent", t);
            // mediaItem is non-null here only if the failure came from handleImport, so the intent
            // is still reported as recognised.
            return mediaItem != null;
        }
    }

    /**
     * Whether or not ad hoc montage is supported by the current version of the Montage library.
     * @return whether or not ad hoc montage is supported
     */
    public static boolean supportsAdHocMontage() {
        return true;
    }

    @Override
    public void play(Label label) {
        // A null label is ignored silently: no dialog is shown and no task starts.
        if (label == null) {
            return;
        }
        // AsyncTask requires execute to be called on the UI thread; the task's onPreExecute shows
        // the progress dialog with the wrapper's context.
        new PrepareLabelContentAsyncTask(label).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing before the first player exists; otherwise every result, whatever its
        // request code, goes to the latest player.
        player.ifPresent(p -> p.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public boolean playAdHoc(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        // The count check runs before any background work. The return value only says whether
        // preparation started; later validation can still stop playback.
        if (itemsIds.size() > AD_HOC_MOVIE_MAX_ITEMS_SIZE) {
            showTooManyItemsSelectedMessage();
            return false;
        } else if (itemsIds.size() < AD_HOC_MOVIE_MIN_ITEMS_SIZE) {
            showTooFewItemsSelectedMessage();
            return false;
        }

        new PrepareAdHocContentAsyncTask(itemsIds, refreshablePlugin).execute();
        return true;
    }

    /**
     * The toast text comes from a localized template filled with the limit, for example 100 here
     * and 2 for the too-few case.
     */
    private void showTooManyItemsSelectedMessage() {
        Controller.getInstance()
                .getDisplayManager()
                .showMessage(Controller.getInstance().getLocalization().getLanguageWithNumber("ad_hoc_movie_too_many_items_selected_toast", AD_HOC_MOVIE_MAX_ITEMS_SIZE));
    }

    private void showTooFewItemsSelectedMessage() {
        Controller.getInstance()
                .getDisplayManager()
                .showMessage(Controller.getInstance().getLocalization().getLanguageWithNumber("ad_hoc_movie_too_few_items_selected_toast", AD_HOC_MOVIE_MIN_ITEMS_SIZE));
    }

    private void playNormal(@NonNull List<MediaItem> content, @NonNull String title) {
        Story story = StoryFactory.createStory(content, title);
        play(story);
    }

    /**
     * Same flow as playNormal but through createAdHocStory; the title is the localized ad hoc
     * default.
     */
    private void playAdHoc(@NonNull List<MediaItem> content, @NonNull String title) {
        Story story = StoryFactory.createAdHocStory(content, title);
        play(story);
    }

    private void play(@NonNull Story story) {
        // The analytics event is sent before the player is created, so a play attempt is counted
        // even when a RealTimesException follows.
        Analytics.monitor.sendEvent(Event.MONTAGE_PLAY);

        // Option keys are strings read by the RealTimes SDK; the values set here are fixed, and
        // the setup calls below add resource-driven options only when the resources exist.
        HashMap<String, Object> rtExtraFeatures = new HashMap<>();

        rtExtraFeatures.put("option_native_sharing", true);
        // Saved videos and story media both go to the context's cache directory.
        rtExtraFeatures.put("option_saved_videos_directory", getTargetCacheDirectory());
        rtExtraFeatures.put("option_story_media_directory", getTargetCacheDirectory());
        rtExtraFeatures.put("option_generate_thumbnail", true);
        rtExtraFeatures.put("option_exit_story_editor_after_save", true);
        rtExtraFeatures.put("option_show_toast_after_story_save", false);
        rtExtraFeatures.put("option_embed_thumbnail", true);

        setupDefaultSoundTrack(rtExtraFeatures);
        setupPostrollVideo(rtExtraFeatures);
        setupWatermark(rtExtraFeatures);

        try {
            // A new player with its own completion handler is created for each story. It is stored
            // before playStory runs, so it stays stored even if playStory throws, and
            // onActivityResult keeps forwarding to it.
            player = Optional.of(uiWrapper.createStoryPlayer(new PlaybackCompletionHandler()));
            player.get().playStory(story, rtExtraFeatures, PLAYER_REQUEST_CODE);
        } catch (RealTimesException e) {
            // Creation or playback failures are only logged; the user sees no message.
            Log.error(LOG_TAG, () -> "Failed to play Story", e);
        }
    }

    private void setupDefaultSoundTrack(HashMap<String, Object> rtExtraFeatures) {
        // Setup default soundtrack
        Context ctx = uiWrapper.getContext();
        // getIdentifier returns 0 when no resource of that name and type exists, which is why each
        // id is tested with > 0.
        int soundTrackAssetId = ctx.getResources().getIdentifier(REALTIMES_DEFAULT_SOUNDTRACK_ASSET_RESOURCE_NAME,
                "string",
                ctx.getPackageName());
        // This string resource holds a drawable name, not the drawable itself, so it is resolved
        // in two steps below.
        int soundTrackCoverDrawableNameId = ctx.getResources().getIdentifier(REALTIMES_DEFAULT_SOUNDTRACK_COVER_DRAWABLE_RESOURCE_NAME,
                "string",
                ctx.getPackageName());

        // Stays 0 if either the name string or the named drawable is missing, which skips the
        // whole soundtrack option.
        int soundTrackCoverDrawableId = 0;
        if (soundTrackCoverDrawableNameId > 0) {
            String soundTrackCoverDrawableName = ctx.getString(soundTrackCoverDrawableNameId);
            soundTrackCoverDrawableId = ctx.getResources().getIdentifier(soundTrackCoverDrawableName,
                    "drawable",
                    ctx.getPackageName());
        }
        int soundTrackTitleId = ctx.getResources().getIdentifier(REALTIMES_DEFAULT_SOUNDTRACK_TITLE_RESOURCE_NAME,
                "string",
                ctx.getPackageName());
        int soundTrackArtistId = ctx.getResources().getIdentifier(REALTIMES_DEFAULT_SOUNDTRACK_ARTIST_RESOURCE_NAME,
                "string",
                ctx.getPackageName());

        // All four pieces are required; for example, if the artist string is absent, no
        // option_default_audio_track entry is added at all.
        if (soundTrackAssetId > 0 && soundTrackCoverDrawableId > 0 && soundTrackTitleId > 0 && soundTrackArtistId > 0) {
            rtExtraFeatures.put("option_default_audio_track",
                    SdkOptionsUtil.defaultAudioConfiguration(ctx.getString(soundTrackAssetId),
                            soundTrackCoverDrawableId,
                            ctx.getString(soundTrackTitleId),
                            ctx.getString(soundTrackArtistId)));
        }
    }

    private void setupPostrollVideo(HashMap<String, Object> rtExtraFeatures) {
        // Setup postroll video
        Context ctx = uiWrapper.getContext();
        int postrollAssetId = ctx.getResources().getIdentifier(REALTIMES_POSTROLL_ASSET_RESOURCE_NAME,
                "string",
                ctx.getPackageName());

        // Both postroll keys are set together, so the postroll is enabled only when an asset name
        // exists.
        if (postrollAssetId > 0) {
            rtExtraFeatures.put("option_enable_story_postroll_video", true);
            rtExtraFeatures.put("option_story_postroll_video_asset_name", ctx.getString(postrollAssetId));
        }
    }

    private void setupWatermark(HashMap<String, Object> rtExtraFeatures) {
        // Setup watermark
        Context ctx = uiWrapper.getContext();
        int watermarkAssetId = ctx.getResources().getIdentifier(REALTIMES_WATERMARK_ASSET_RESOURCE_NAME,
                "string",
                ctx.getPackageName());
        int watermarkDrawableNameId = ctx.getResources().getIdentifier(REALTIMES_WATERMARK_DRAWABLE_RESOURCE_NAME,
                "string",
                ctx.getPackageName());

        int watermarkDrawableId = 0;
        // Same two-step lookup as the soundtrack cover: read a drawable name from a string
        // resource, then resolve that name as a drawable.
        if (watermarkDrawableNameId > 0) {
            String watermarkDrawableName = ctx.getString(watermarkDrawableNameId);
            watermarkDrawableId = ctx.getResources().getIdentifier(watermarkDrawableName,
                    "drawable",
                    ctx.getPackageName());
        }

        // Watermark options are added only as a pair, the encoded asset name together with the
        // player drawable id.
        if (watermarkAssetId > 0 && watermarkDrawableId > 0) {
            rtExtraFeatures.put("option_encoded_watermark_asset_name", ctx.getString(watermarkAssetId));
            rtExtraFeatures.put("option_player_watermark_drawable_id", watermarkDrawableId);
        }
    }

    /**
     * Combines local and remote providers over the same gallery plugin; used for ad hoc items and
     * for labels whose origin is not SHARED.
     */
    private IMediaItemListFactory createOfflineMediaItemListFactory() {
        return new OfflineMediaItemListFactory(new DefaultLocalItemsProvider(getGalleryPlugin()),
                new DefaultRemoteItemsProvider(getGalleryPlugin()));
    }

    /**
     * Reads through the remote provider only; used for labels whose origin is SHARED.
     */
    private IMediaItemListFactory createOnlineMediaItemListFactory() {
        return new OnlineMediaItemListFactory(new DefaultRemoteItemsProvider(getGalleryPlugin()));
    }

    private File getTargetCacheDirectory() {
        return uiWrapper.getContext().getCacheDir();
    }

    private RefreshablePlugin getGalleryPlugin() {
        // Looks up the gallery plugin by a fixed plugin id, and does a fresh lookup on each call.
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    /**
     * Runs when the SDK finishes playback. Only saved story videos are acted on; the interstitial
     * flag and the exception are ignored.
     */
    private class PlaybackCompletionHandler implements StoryPlayer.PlaybackCompletionHandler {
        @Override
        public void onPlaybackCompleted(Story story, boolean fromInterstitial, StoryPlayerResponse playerResponse, Exception exception) {
            // A null response or a null saved-item list means there is nothing to import.
            if (playerResponse == null || playerResponse.getSavedStoryVideoItems() == null) {
                return;
            }
            List<MediaItem> createdStories = playerResponse.getSavedStoryVideoItems();
            if (!createdStories.isEmpty()) {
                // Only the first saved video is imported, and the UI wrapper is passed along,
                // unlike the share-intent path, which passes an empty Optional.
                MediaItem createdStory = createdStories.get(0);
                new MediaItemImport().handleImport(createdStory, Optional.of(uiWrapper));
            }
        }
    }

    /**
     * Shared skeleton for both preparation flows. Subclasses supply doInBackground, validation and
     * the final play step, while this class shows the progress dialog and handles invalid items.
     */
    private abstract class BasePrepareContentAsyncTask extends AsyncTask<Void, Integer, List<MediaItem>> {
        /**
         * Resolved when the task is constructed, which happens in play(Label) and playAdHoc before
         * execute.
         */
        final Localization localization = Controller.getInstance().getLocalization();
        final DisplayManager displayManager = Controller.getInstance().getDisplayManager();
        /**
         * Set in onPreExecute and dismissed in onPostExecute; null until the task starts.
         */
        DialogManager.ProgressDialogHandler dialogHandler;

        @Override
        protected void onPreExecute() {
            DialogManager dialogManager = PlatformFactory.getDialogManager();
            DialogManager.ProgressDialogConfig progressDialogConfig = new DialogManager.ProgressDialogConfig();
            progressDialogConfig.message = localization.getLanguage("get_content_preparing_message");
            progressDialogConfig.delayMillis = 500;
            dialogHandler = dialogManager.showProgressDialog(uiWrapper.getContext(), progressDialogConfig);
        }

        @Override
        protected void onPostExecute(final List<MediaItem> items) {
            // The dialog is dismissed before validation, so any toast or alert that follows
            // appears without it.
            dialogHandler.dismiss();
            // A list with invalid items fails here but can still be played later through the
            // alert's positive action.
            if (validateItems(items)) {
                play(items);
            }
        }

        protected abstract void play(@NonNull List<MediaItem> items);
        protected abstract boolean validateItems(List<MediaItem> items);

        /**
         * Returns true only when no item is invalid. Otherwise it always returns false and either
         * offers to play the valid subset or shows a toast, so any playback from this path happens
         * later through the dialog.
         */
        protected boolean checkInvalidItems(@NonNull List<MediaItem> items) {
            final List<MediaItem> invalidItems = MediaItemListValidator.invalidItems(items);
            if (!invalidItems.isEmpty()) {
                final int totalItemsCount = items.size();
                final int validItemsCount = totalItemsCount - invalidItems.size();
                // At least two valid items are needed before the rest can be offered. For example,
                // 5 items with 3 invalid leave 2 and show the dialog; with 4 invalid, only 1
                // remains and just a toast is shown.
                if (validItemsCount >= 2) {
                    PlatformFactory.getDialogManager().showAlertDialog((Screen) uiWrapper.getActivity(),
                            localization.getLanguage("movie_invalid_items_dialog_title"),
                            localization.getLanguage("movie_invalid_items_dialog_message"),
                            localization.getLanguage("movie_invalid_items_dialog_positive_choice"),
                            () -> {
                                // Copies the list before removing, so the list passed to
                                // onPostExecute is left unchanged; removeAll drops every element
                                // equal to an invalid item.
                                final List<MediaItem> validItems = new ArrayList<>(items);
                                validItems.removeAll(invalidItems);
                                play(validItems);
                            },
                            localization.getLanguage("movie_invalid_items_dialog_negative_choice"),
                            () -> {});
                } else {
                    displayManager.showMessage(localization.getLanguage("movie_invalid_items_toast_message"));
                }
                return false;
            }
            return true;
        }
    }

    private class PrepareAdHocContentAsyncTask extends BasePrepareContentAsyncTask {
        /**
         * Kept so validation can compare the number of prepared items with the number of requested
         * ids.
         */
        final List<Long> itemsIds;
        final RefreshablePlugin refreshablePlugin;

        public PrepareAdHocContentAsyncTask(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
            this.itemsIds = itemsIds;
            this.refreshablePlugin = refreshablePlugin;
        }

        @Override
        protected List<MediaItem> doInBackground(Void... params) {
            // Runs off the UI thread; a null result, or fewer items than ids, is handled in
            // validateItems.
            return createOfflineMediaItemListFactory().create(itemsIds, refreshablePlugin);
        }

        @Override
        protected void play(@NonNull List<MediaItem> items) {
            MontagePlayer.this.playAdHoc(items, localization.getLanguage("ad_hoc_movie_title_default"));
        }

        @Override
        protected boolean validateItems(List<MediaItem> items) {
            // A size mismatch, for example 5 ids producing 4 items, is reported as items still
            // uploading; a null result gets the same message.
            if (items == null || items.size() != itemsIds.size()) {
                String errorMessage = localization.getLanguage("common_the_items_you_selected_are_still_uploading_try_again_later");
                displayManager.showMessage(errorMessage);
                return false;
            }
            return checkInvalidItems(items);
        }
    }

    private class PrepareLabelContentAsyncTask extends BasePrepareContentAsyncTask {
        final Label label;

        public PrepareLabelContentAsyncTask(Label label) {
            this.label = label;
        }

        @Override
        protected List<MediaItem> doInBackground(Void... params) {
            // Labels with SHARED origin use the online factory; any other origin, including null,
            // uses the offline one.
            if (Labels.Origin.SHARED.toString().equals(label.getOrigin())) {
                return createOnlineMediaItemListFactory().create(label);
            } else {
                return createOfflineMediaItemListFactory().create(label);
            }
        }

        @Override
        protected void play(@NonNull List<MediaItem> items) {
            // The label's name becomes the story title.
            MontagePlayer.this.playNormal(items, label.getName());
        }

        @Override
        protected boolean validateItems(List<MediaItem> items) {
            // No expected count exists here, so only a null or empty list is rejected; the
            // two-valid-item rule applies only when some items are invalid.
            if (items == null || items.isEmpty()) {
                displayManager.showMessage(localization.getLanguage("get_content_preparing_failed_message"));
                return false;
            }
            return checkInvalidItems(items);
        }
    }
}
