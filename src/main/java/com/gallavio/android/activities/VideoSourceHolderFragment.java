/*
 * Shows one video item in a holder fragment, with a play/pause button and loading spinner over it,
 * and sends a play tap either to local playback or to a cast session run by the Cast controller.
 * onCreateView inflates the overlay and registers this fragment as a cast listener. The listener
 * callbacks then call updatePlayPauseState, which turns the remote player state into a button
 * image and spinner visibility. The isCasting field holds one of three local states and decides
 * whether a tap pauses, resumes or starts a cast. Outside a cast, playback goes through the
 * superclass, and playRemotely runs a bandwidth-saver check before refreshing the item's locations
 * on a background thread and playing it.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.AutoCastSourceHolderFragmentController;
import com.gallavio.client.controller.BandwidthSaverController;
import com.gallavio.client.controller.Cast;
import com.gallavio.client.controller.ItemLocation;
import com.gallavio.client.controller.ItemLocationArrayPlayback;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.SourceHolderFragmentController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.source.metadata.TranscodingRelation;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

/**
 * Implements Cast.CastListener so the cast controller can push status, metadata, result and
 * disconnect events into this fragment.
 */
public class VideoSourceHolderFragment extends PlayableItemSourceHolderFragment
        implements CastItemSourceHolderFragment,
        Cast.CastListener {
    private final static String TAG_LOG = VideoSourceHolderFragment.class.getSimpleName();

    /**
     * Root of the inflated overlay. displayOverlay switches it between VISIBLE and GONE.
     */
    private View overlay;

    /**
     * Null when the overlay layout has no openitem_btnplay view. Its background switches between
     * the play, movie-play and pause images.
     */
    private ImageView btnPlay;
    /**
     * Hidden when the view is created and shown only while the remote player is buffering, through
     * adjustControlsVisibility(false).
     */
    private View      progressLoading;

    // TODO: I don't think we need the state tracking here: when the
    // player chromecast is in a given state, ask for it, don't keep it locally!
    private int NOT_CASTING  = 0;
    /**
     * The three values form a local state machine. onPlay, onCastResult, onDisconnect and
     * updatePlayPauseState are the only places that move between them.
     */
    private int CAST_IS_PAUSED = 1;
    private int IS_CASTING = 2;
    // Variable to manage not only that casting is happening but how it happens
    private int isCasting = NOT_CASTING;

    /**
     * Set in onCreateView. onPlay, the listener callbacks and onDestroy use it, so they rely on
     * onCreateView having run first.
     */
    private Cast castController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The parent layout must contain the stub_videoicon ViewStub. inflate() replaces the stub
        // with the overlay and returns the overlay root, and a stub can only be inflated once.
        ViewStub stub = (ViewStub) v.findViewById(R.id.stub_videoicon);
        overlay = stub.inflate();
        overlay.setVisibility(View.VISIBLE);

        castController = PlatformFactory.getCastController();
        // Registering before the state check means that later status callbacks also update this
        // button.
        castController.addCastListener(this);

        // Show the pause button if this item is already being cast by us
        btnPlay = (ImageView) overlay.findViewById(R.id.openitem_btnplay);
        if (btnPlay != null) {
            btnPlay.setVisibility(View.VISIBLE);

            RefreshablePlugin plugin = getRefreshablePlugin();
            // Family plugin items skip the check. Bundle.getLong returns 0 when the "item_id"
            // argument is missing.
            if(!(plugin instanceof  FamilyPlugin)) {
                long fileIdenfifier = getArguments().getLong("item_id");

                boolean alreadyCasting = castController.isItemBeingCastedByUs(Long.valueOf(fileIdenfifier), plugin);

                if (alreadyCasting) {
                    loadBtnPause();
                    // Because the state starts at IS_CASTING, the first tap in onPlay takes the
                    // pause branch.
                    isCasting = IS_CASTING;
                }
            }
        }

        progressLoading = overlay.findViewById(R.id.openitem_progress_loader);

        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only non-family items get the extra video menu on top of the superclass entries.
        if (!isFamily()){
            inflater.inflate(R.menu.menu_singleitem_not_family_video, menu);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so btnPlay and castController are already set, and the
        // button picks up the remote player's current state.
        updatePlayPauseState();

        if (btnPlay != null) {
            btnPlay.setOnClickListener(v -> {
                Log.debug(TAG_LOG, "Click Play!");
                onPlay();
            });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the cast controller from calling into this fragment after it is destroyed.
        // onDestroyView already removed the listener.
        castController.removeCastListener(this);

        super.onDestroy();
    }

    // Called on play gesture
    @Override
    public boolean onPlay() {
        // Any family-plugin item takes the local branch below, even while a cast session is
        // active.
        RefreshablePlugin plugin = getRefreshablePlugin();
        if(castController.isCasting() && !(plugin instanceof FamilyPlugin)) {

            long fileIdentifier = getArguments().getLong("item_id");
            boolean alreadyCasted = castController.isItemBeingCastedByUs(Long.valueOf(fileIdentifier), plugin);

            // With the three values this class assigns, this test reads as isCasting ==
            // IS_CASTING. Example: the item is cast by us and isCasting is 2, so the tap pauses
            // the cast and sets the state to 1.
            if ( alreadyCasted && (isCasting != NOT_CASTING) && (isCasting != CAST_IS_PAUSED)) {
                /**
                 * - CASO PAUSE:
                 * - Chromecast connesso
                 * - VideoFile = CC video file
                 * - VideoFile in uno stato on/off
                 *   -> Il video sta casting
                 *   -> Il video sta casting on pause
                 */
                if(alreadyCasted) {
                    isCasting = CAST_IS_PAUSED;
                    castController.onPauseCast();
                }

            } else if(alreadyCasted && (isCasting != NOT_CASTING)) {
                /**
                 * - CASE PLAY CAST:
                 * - Chromecast connesso,
                 * - VideoFile = CC video file
                 * - VideoFile in pausa
                 */
                if (castController.isItemBeingCastedByUs(Long.valueOf(fileIdentifier), plugin)) {
                    castController.onPlayCast();
                    isCasting = IS_CASTING;
                }
            } else {
                /**
                 * - CASE CAST
                 * - Chromecast connected, but this item is not being cast by us yet
                 *   -> First time click play
                 */
                DisplayManager d = AndroidDisplayManager.from(getActivity());
                Localization l = AndroidLocalization.from(getActivity());
                Screen screen = (Screen) getActivity();

                ItemLocation itemLocation = new ItemLocation(Long.valueOf(fileIdentifier), plugin);

                // Dropbox items are refused with a message naming the plugin's tag. Returning true
                // marks the gesture as handled.
                if(MediaMetadataUtils.isDropboxItem(itemLocation.getTuple())) {
                    isCasting = NOT_CASTING;
                    d.showMessage(screen, l.getLanguageWithSource("chromecast_cannot_cast", plugin.getTag()));
                    return true;
                }

                d.showMessage(screen, l.getLanguage("cast_video_please_wait"));
                // isCasting is not changed here. It becomes IS_CASTING only when
                // onCastResult(true) arrives.
                castItem(false, plugin, itemLocation);
            }

            return true;
        } else {
            // Not casting, just play the video as usual
            boolean played = super.onPlay();
            AppInitializer.i(getActivity()).getController();
            if( played == false ) {
                // This may be a very big video, whose transcoded version is not ready yet.
                // Let's ask the DB if the video is being transcoded, and update the msg accordingly

                Tuple t = MediaMetadataUtils.retrieveItemTuple(getItemId(), getRefreshablePlugin().getMetadataTable());
                TranscodingRelation relation = new TranscodingRelation();
                // Throws if the tuple has no "guid" column; an item never uploaded has no guid.
                String transcodingStatusForGuid = relation.getTranscodingStatusForGuid(t.getStringFieldOrNullIfUndefined(t.getColIndexOrThrow("guid")));

                // A null status, or any status other than "P", falls through to the unplayable
                // message.
                if(transcodingStatusForGuid!= null && transcodingStatusForGuid.equals("P")){
                    // This is a transcoding in progress
                    showTranscodingInProgress();
                }else {
                    // TODO: implement MVC
                    Log.info(TAG_LOG, "This item cannot be played: hide the play control");
                    showItemUnplayableMessage();
                }
            }

            // report to the monitor (after we have asked to play this video)
            reportToMonitor();

            // reportToMonitor has already run by this point, so a PLAY event is sent even when
            // played is false.
            return played;
        }
    }

    /**
     * Shows a short message and then a two-choice alert. Download runs downloadAndOpen and cancel
     * only logs. Unlike refreshAndPlayOrAskForRetry, there is no retry here.
     */
    private void showTranscodingInProgress() {
        // TODO: implement MVC
        Localization localization = AndroidLocalization.from(getActivity());
        DisplayManager dm = AndroidDisplayManager.from(getActivity());
        Screen screen = (Screen) getActivity();

        dm.showMessage(screen, localization.getLanguage("open_video_play_getting_xcoded"));
        String alertMsg = localization.getLanguage("open_video_play_xcoding");
        String downloadAndPlayLabel = localization.getLanguage("open_video_play_after_download");
        String cancelLabel = localization.getLanguage("open_video_play_cancel");
        PlatformFactory.getDialogManager().showAlertDialog(screen, "",
                alertMsg, downloadAndPlayLabel,
                () -> {
                    Log.debug(TAG_LOG, () -> "DOWNLOAD & PLAY selected");
                    downloadAndOpen();
                },
                cancelLabel,
                () -> Log.debug(TAG_LOG, () -> "Cancelled")
        );
    }

    /**
     * Reports this video as played.
     */
    private void reportToMonitor() {
        // Extract the video's cloudId
        ItemLocation itemLocation = new ItemLocation(Long.valueOf(getArguments().getLong("item_id")), getRefreshablePlugin());
        // The item's origin is normalized by AnalyticsUtils before it goes into the CLOUD extra.
        // The ITEM extra is always "video".
        String cloudId = MediaMetadataUtils.getItemOrigin(itemLocation.getTuple());

        // Send the event to the monitor
        AnalyticsExtras extras = new AnalyticsExtras();
        extras.put(ExtraKey.ITEM, "video");
        extras.put(ExtraKey.CLOUD, AnalyticsUtils.Companion.normalizeCloudValue(cloudId));
        Analytics.monitor.sendEvent(Event.PLAY, extras);
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void playRemotely(final ItemPlayer player, final ItemLocation itemLocation) {
        // Runs only when a connection is available. The file size is computed once and captured by
        // the continue task, which runs the server refresh and play on a new thread.
        final Screen screen = (Screen) getActivity();

        if(!isConnectionAvailableOrDisplayMessage()) {
            return;
        }

        // Facebook items report Long.MAX_VALUE here, so every size comparison below treats them as
        // larger than any smaller limit.
        long fileSize = getItemSize(itemLocation.getTuple());
        // And later: play the video!!!

        BandwidthSaverController.ContinueTask playVideoAfterEnsuringBandwidthSaverSettingsAreRespected =
                new BandwidthSaverController.ContinueTask() {

            @Override
            public void run(boolean isAllowed) {
                // The refresh contacts the server, so it runs on its own thread instead of the
                // thread that calls run.
                Thread t = new Thread() {
                    public void run() {
                        refreshAndPlayOrAskForRetry(player, itemLocation);
                    }
                };
                t.start();

            }

            @Override
            public boolean transfersItemsBiggerThan(long limit) {
                // Example: with a limit of 50000000 and a size of 120000000 the answer is true. A
                // Facebook item at Long.MAX_VALUE is true for every limit below Long.MAX_VALUE.
                return fileSize>limit;
            }

        };

        BandwidthSaverController bwController = AppInitializer.i(getActivity())
                .getController().getBandwidthSaverController();

        bwController.performTaskUnderBandwidthSaverControl(screen,
                playVideoAfterEnsuringBandwidthSaverSettingsAreRespected,
                false,
                false,
                false);
    }

    private long getItemSize(Tuple itemTuple) {
        long itemSize;
        if(MediaMetadataUtils.isFacebookItem(itemTuple)) {
            // We don't known the real size of the remote file
            // At the moment the local file is likely to be a miniature
            // In any case we cannot compare it so we are forced to WiFi
            itemSize = Long.MAX_VALUE;
        } else {
            // Throws when the tuple has no "size" column.
            itemSize = itemTuple.getLongField(itemTuple.getColIndexOrThrow("size"));
        }
        return itemSize;
    }


    /**
     * Runs off the UI thread. Retry calls this method again on a new thread, so every retry
     * refreshes from the server again until transcoding is no longer in progress. Download runs
     * downloadAndOpen, cancel only logs, and the last lambda does nothing.
     */
    private void refreshAndPlayOrAskForRetry(ItemPlayer player, ItemLocation itemLocation) {
        Localization localization = AndroidLocalization.from(getActivity());
        DisplayManager dm = AndroidDisplayManager.from(getActivity());
        Screen screen = (Screen) getActivity();

        dm.showMessage(screen, localization.getLanguage("open_video_play_getting_xcoded"));
        // Even if the item isTranscodingInProgress() is true, itemLocation is not
        // refreshed, getting the data from the local DB. we need to call
        // refreshLocationsFromServer() to get the valid value of this flag
        itemLocation.refreshLocationsFromServer();

        // The flag is read only after the server refresh on the line before, because the local
        // data may hold an outdated value.
        if( itemLocation.getFullItem().isTranscodingInProgress() ){
            // Em termos de usabilidade a msg é a mesma, no entanto customizamos o
            // botão de retry
            String alertMsg = localization.getLanguage("open_video_play_xcoding");
            String retryLabel = localization.getLanguage("open_video_play_retry");
            String downloadAndPlayLabel = localization.getLanguage("open_video_play_after_download");
            String cancelLabel = localization.getLanguage("open_video_play_cancel");
            PlatformFactory.getDialogManager().showAlertDialog(screen, "",
                    alertMsg, retryLabel,
                    () -> {
                        Log.debug(TAG_LOG, () -> "RETRY selected");
                        new Thread(() -> refreshAndPlayOrAskForRetry(player, itemLocation)).start();
                    },
                    downloadAndPlayLabel,
                    () -> {
                        Log.debug(TAG_LOG, () -> "DOWNLOAD & PLAY selected");
                        downloadAndOpen();
                    },
                    cancelLabel,
                    () -> Log.debug(TAG_LOG, () -> "Cancelled"),
                    () -> {
                    });
        }else{
            // Reached only when the refreshed item reports no transcoding in progress.
            playVideo(player, itemLocation);
        }
    }

    private void playVideo(ItemPlayer player, ItemLocation itemLocation) {
        // Wraps the single location in a playback, moves it to position 0, attaches it to the
        // player and calls play on another thread.
        ItemLocationArrayPlayback playback = new ItemLocationArrayPlayback(itemLocation);
        Playback.Position position = playback.new Position(0);
        playback.moveTo(position);

        player.setPlayback(playback);

        Thread t = new Thread() {
            public void run() {
                player.play((Screen)getActivity());
            }
        };
        t.start();
    }

    private void showItemUnplayableMessage() {
        DisplayManager dm = AndroidDisplayManager.from(getActivity());
        Localization localization = AndroidLocalization.from(getActivity());

        // The message text is chosen with the plugin's tag as its source.
        dm.showMessage((Screen) getActivity(),
                localization.getLanguageWithSource("open_item_unplayable", getRefreshablePlugin().getTag()));
    }
    //--------------------------------------------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------------------
    // Some methods to apply the CastController to the fragment
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After the view is destroyed, no cast callback reaches btnPlay through this fragment.
        // onCreateView adds the listener again if the view is recreated.
        castController.removeCastListener(this);
    }

    @Override
    public void castItem(boolean onlyImage, RefreshablePlugin plugin, ItemLocation itemLocation) {
        // Only the location's tuple is passed to the controller. A null location casts nothing.
        if (itemLocation != null) {
            castController.castItem(plugin, itemLocation.getTuple());
        }
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        // For this item the button follows the remote state. For any other item the play image is
        // restored, so a cast of a different item does not leave a pause image here.
        long fileIdentifier = getArguments().getLong("item_id");
        boolean alreadyCasted = castController.isItemBeingCastedByUs(Long.valueOf(fileIdentifier), getRefreshablePlugin());

        if (alreadyCasted) {
            updatePlayPauseState();
        } else {
            loadBtnPlay();
        }
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        long fileIdentifier = getArguments().getLong("item_id");
        boolean alreadyCasted = castController.isItemBeingCastedByUs(Long.valueOf(fileIdentifier), getRefreshablePlugin());
        // Metadata changes for other items are ignored.
        if (alreadyCasted) {
            updatePlayPauseState();
        }
    }

    @Override
    public void onCastResult(boolean success) {
        // A successful result moves NOT_CASTING or CAST_IS_PAUSED to IS_CASTING. A failed result
        // leaves the state unchanged.
        if((isCasting == NOT_CASTING || isCasting == CAST_IS_PAUSED) && success) {
            isCasting = IS_CASTING;
        }
    }

    @Override
    public void onDisconnect() {
        // The button is reset only for this item. The state goes back to NOT_CASTING in every
        // case, so the next tap goes to the local branch of onPlay unless a cast session is active
        // again.
        long fileIdentifier = getArguments().getLong("item_id");
        boolean alreadyCasted = castController.isItemBeingCastedByUs(Long.valueOf(fileIdentifier), getRefreshablePlugin());
        if (alreadyCasted) {
            loadBtnPlay();
            adjustControlsVisibility(true);
        }

        isCasting = NOT_CASTING;
    }

    /**
     * Maps the remote state to the UI. Playing shows pause. Paused, idle and any other state show
     * play. Those three, along with playing, show the button and hide the spinner. Buffering hides
     * the button and shows the spinner.
     */
    private void updatePlayPauseState() {
        if (btnPlay != null) {
            int playerState = castController.getPlayerState();

            // A state of -1 shows the play image and leaves visibility and isCasting untouched.
            if (playerState == -1) {
                loadBtnPlay();
                return;
            }

            if (playerState == castController.getPlayerStatePlaying()) {
                loadBtnPause();
                adjustControlsVisibility(true);
            } else if (playerState == castController.getPlayerStatePaused()) {
                loadBtnPlay();
                adjustControlsVisibility(true);
            } else if (playerState == castController.getPlayerStateIdle()) {
                loadBtnPlay();
                adjustControlsVisibility(true);

                int idleStatus = castController.getIdleStatus();
                // An idle status of -1 keeps isCasting as it is.
                if (idleStatus == -1) {
                    return;
                }
                // Resetting to NOT_CASTING lets the next tap start a new cast instead of trying to
                // resume.
                if (idleStatus == castController.getIdleReasonFinished()) {
                    isCasting = NOT_CASTING;
                }

            } else if (playerState == castController.getPlayerStateBuffering()) {
                adjustControlsVisibility(false);
            } else {
                loadBtnPlay();
                adjustControlsVisibility(true);
            }
        }
    }

    /**
     * Uses the movie play image when the item's tuple is a movie. A missing tuple or any exception
     * in the lookup falls back to the plain play image.
     */
    private void loadBtnPlay() {
        runOnUiThread(() -> {
            try {
                Tuple t = MediaMetadataUtils.retrieveItemTuple(getItemId(), getRefreshablePlugin().getMetadataTable());
                if (t != null && MediaMetadataUtils.isMovie(t)) {
                    btnPlay.setBackgroundResource(R.drawable.play_movie);
                } else {
                    btnPlay.setBackgroundResource(R.drawable.play);
                }
            } catch (Exception e) {
                btnPlay.setBackgroundResource(R.drawable.play);
            }
        });
    }

    private void loadBtnPause() {
        runOnUiThread(() -> btnPlay.setBackgroundResource(R.drawable.openitem_btnpause));
    }

    /**
     * The button and spinner are never shown together. false makes the button INVISIBLE, so it
     * keeps its layout space, and shows the spinner. true shows the button and sets the spinner to
     * GONE.
     */
    private void adjustControlsVisibility(boolean playVisible) {
        int v = playVisible ? View.VISIBLE : View.INVISIBLE;

        runOnUiThread(() -> btnPlay.setVisibility(v));

        setLoadingVisibility(!playVisible);
    }

    /**
     * Cast callbacks and background threads can arrive after the fragment is detached. In that
     * case getActivity() is null and the runnable is dropped with a debug log.
     */
    private void runOnUiThread(Runnable r) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.debug(TAG_LOG, "unable to find activity, not running runnable");
        } else {
            activity.runOnUiThread(r);
        }
    }

    private void setLoadingVisibility(boolean loadingVisible) {
        runOnUiThread(() -> {
            progressLoading.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void displayOverlay(boolean enable) {
        // GONE removes the overlay from layout, not just from view.
        if (enable) {
            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public SourceHolderFragmentController getSourceHolderFragmentController() {
        // Created on first use and bound to the current activity, this fragment, the plugin and
        // the item id. Later calls return the same instance.
        if (sourceHolderFragmentController == null) {
            sourceHolderFragmentController = new AutoCastSourceHolderFragmentController(getActivity(), this,
                    getRefreshablePlugin(), getItemId());
        }
        return sourceHolderFragmentController;
    }

    @Override
    protected boolean useSourceHolderFragmentNetworkProgress () {
        // Always true for this video fragment.
        return true;
    }

}
