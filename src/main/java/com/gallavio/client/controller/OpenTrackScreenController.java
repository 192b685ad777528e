/*
 * Drives the track playback screen. Opening an item starts playback at once, or through a
 * postponed task when no screen is attached yet. Each start also posts a one-second task on a
 * Handler that pushes the player's position and duration to the screen. That task keeps
 * rescheduling itself while the player reports a play request, and it ends when stopTrackUpdater
 * removes it. setDetails builds two parallel label and value lists for the details panel: artist
 * and album first, then duration, then genre, number, file name and origin, then size. For items
 * whose origin is not OMHORIGIN, the plugin's metadata factory list replaces all of those rows.
 */
package com.gallavio.client.controller;

import android.os.Handler;

import com.gallavio.client.collection.AudioTupleMetadataItem;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.source.metadata.MetadataItemInfoFactory;
import com.gallavio.network.ConnectivityChangeMessage;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessageHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OpenTrackScreenController extends OpenItemWithRemoteVersionScreenController implements BusMessageHandler {

    private static final String TAG_LOG = OpenTrackScreenController.class.getSimpleName();

    /**
     * Localization key of the origin row; addDetail also compares against it to drop that row when
     * its value equals OMHORIGIN.
     */
    private static final String LABELORIGIN ="open_track_file_source" ;

    private static final String OMHORIGIN = "omh";

    /** Map of the details to display before the track duration */
    private static final Map<String, String> DETAILS_TO_DISPLAY_BEFORE_DURATION;

    /**
     * Pairs a column name with the localization key of its label, for the rows placed after the
     * duration; LinkedHashMap keeps insertion order, and that order is the display order.
     */
    private static final Map<String, String> DETAILS_TO_DISPLAY_AFTER_DURATION;
    static {
        DETAILS_TO_DISPLAY_BEFORE_DURATION = new LinkedHashMap<String, String>();
        DETAILS_TO_DISPLAY_AFTER_DURATION = new LinkedHashMap<String, String>();

        DETAILS_TO_DISPLAY_BEFORE_DURATION.put("trackArtist",  "open_track_artist");
        DETAILS_TO_DISPLAY_BEFORE_DURATION.put("trackAlbum",  "open_track_album");

        DETAILS_TO_DISPLAY_AFTER_DURATION.put("trackGenre",  "open_track_genre");
        DETAILS_TO_DISPLAY_AFTER_DURATION.put("trackNumber",  "open_track_number");
        DETAILS_TO_DISPLAY_AFTER_DURATION.put("name",  "open_track_file_name");
        DETAILS_TO_DISPLAY_AFTER_DURATION.put("origin",  LABELORIGIN);
    }

    /**
     * Runs on the Handler's thread about every 1000 ms. It refreshes progress only while playing
     * with a screen attached, but it reposts itself whenever a play request stands. The loop
     * therefore goes on without a screen and stops only when the request clears or its callbacks
     * are removed.
     */
    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && screen != null) {
                screen.updateTrackProgress(player.getCurrentTrackPositionMilliseconds(), player.getCurrentTrackDuration());

            }
            if (mPlaybackUpdater != null && player.isPlayRequested()) {
                mPlaybackUpdater.postDelayed(mUpdateTask, 1000);
            }
        }
    };

    private Handler mPlaybackUpdater;

    public OpenTrackScreenController() {
        super();
        // new Handler() binds to the Looper of the constructing thread, so the controller must be
        // built on a thread with a Looper, and mUpdateTask then runs on that thread.
        mPlaybackUpdater = new Handler();
        Bus.getInstance().unregisterMessageHandler(ConnectivityChangeMessage.class, this);
    }

    public void onResume() {
        // Removing first keeps a resume from adding a second copy of the update loop on top of one
        // still pending.
        if (mPlaybackUpdater != null) {
            mPlaybackUpdater.removeCallbacks(mUpdateTask);
            mPlaybackUpdater.postDelayed(mUpdateTask, 1000);
        }
    }

    @Override
    public void open() {
        super.open();
        // Without a screen there is nowhere to report progress, so starting playback waits until
        // the screen is ready.
        if (screen == null) {
            postponeUntilScreenReady(()-> {
                Log.trace(TAG_LOG, "running postponed play");
                startPlayTrack();
            });
        } else {
            startPlayTrack();
        }

    }

    public void seekTrackTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        // Restarts the progress loop once playback begins; unlike onResume, it posts without
        // removing a pending copy first.
        mPlaybackUpdater.postDelayed(mUpdateTask, 1000);
    }

    private void startPlayTrack() {
        // Playback starts first, then the first progress refresh is scheduled one second later.
        doPlay();
        mPlaybackUpdater.postDelayed(mUpdateTask, 1000);
    }

    /**
     * Toggled locally by onFavoritePressed; nothing in this class stores it anywhere else.
     */
    private boolean mIsItemMarkedAsFavorite;
    public void onFavoritePressed() {
        mIsItemMarkedAsFavorite = !mIsItemMarkedAsFavorite;
    }

    public boolean isItemMarkedAsFavorite() {
        return mIsItemMarkedAsFavorite;
    }

    @Override
    public void restartHideActionBarCountdown() {
    }

    /**
     * This is the only method here that ends the self-reposting loop, apart from a cleared play
     * request.
     */
    public void stopTrackUpdater() {
        if (mPlaybackUpdater != null) {
            mPlaybackUpdater.removeCallbacks(mUpdateTask);
        }
    }

    @Override
    protected void setDetails(Tuple file) {

        // details holds localized labels and detailValues the matching values; they grow in
        // lockstep, so index i of one labels index i of the other.
        Vector details = new Vector();
        Vector detailValues = new Vector();

        for (Map.Entry<String, String> entry : DETAILS_TO_DISPLAY_BEFORE_DURATION.entrySet()) {
            addDetail(details, detailValues, file, entry);
        }

        // Duration sits between the two map groups, giving the order trackArtist, trackAlbum,
        // duration, trackGenre, trackNumber, name, origin, size when all are defined.
        addDuration(details, detailValues, file);

        for (Map.Entry<String, String> entry : DETAILS_TO_DISPLAY_AFTER_DURATION.entrySet()) {
            addDetail(details, detailValues, file, entry);
        }

        addSize(details, detailValues, file);

        AudioTupleMetadataItem trackItem = new AudioTupleMetadataItem(file);
        String fileName = trackItem.getTrackTitle();
        // A non-null exports array switches on the localized shared label passed to the screen.
        String[] linksDetailValues = getExportsInfoForDetails(file);
        String shared = null;
        if (linksDetailValues != null) {
            shared = localization.getLanguage("open_item_shared");
        }

        try {
            int indexOfOrigin = file.getColIndexOrThrow("origin");
            // For items whose origin is not OMHORIGIN, every row built above is replaced by the
            // metadata factory's list, including duration and size. Its name column is skipped
            // because the title is passed separately. If anything in this block throws, the
            // earlier rows stay in place.
            if (!OMHORIGIN.equals(file.getStringFieldOrNullIfUndefined(indexOfOrigin))) {
                List<MetadataItemInfoFactory.MetadataInfo> metadataInfoList =
                        refreshablePlugin.getMetadataItemInfoFactory(file).getMetadataInfo(file, null, localization);

                details = new Vector();
                detailValues = new Vector();
                for (MetadataItemInfoFactory.MetadataInfo info : metadataInfoList) {
                    if ("name".equals(info.column)) {
                        continue;
                    }

                    details.add(info.key);
                    detailValues.add(info.value);
                }
            }
        } catch (Exception e) {

        }

        if (screen != null) {
            // The title shown is the audio item's track title, not the name column listed among
            // the details.
            screen.setDetails(fileName, getSize(file), details, detailValues, shared,
                    linksDetailValues, MediaMetadataUtils.isCopyrighted(file));
        }
    }

    @Override
    protected void pasteItemOnto(Playback.Position position) {
        // Only the track at the current position can be repainted; its icon color is chosen from
        // the current item's size.
        if (position.getTrack().equals(getCurrentPosition().getTrack())) {
            screen.setColorAsImage(customization.pickColorForTrackIcon(getSize(currentItemTuple)));
        } else {
            Log.error(TAG_LOG, "Can paste item only on current position");
        }
    }

    @Override
    protected boolean deleteCurrentItem() {
        // A track that is playing or still preparing is not deleted: the user sees a message and
        // false is returned without calling the base delete.
        if (isPlaying() || isPreparing()) {
            controller.getDisplayManager().showMessage(
                    screen,
                    controller.getLocalization()
                            .getLanguage("open_item_cannot_delete_track_being_played"));
            return false;
        }

        return super.deleteCurrentItem();
    }

    /**
     * Appends one label and value pair for a column; it adds nothing when the column is undefined,
     * or when it is the origin row with value OMHORIGIN.
     */
    private void addDetail(Vector details, Vector detailValues, Tuple currentItemTuple, Map.Entry<String, String> entry) {
        String detail = entry.getKey();
        String detailLanguage = entry.getValue();
        int index = currentItemTuple.getColIndexOrThrow(detail);
        if (currentItemTuple.isUndefined(index)) {
            return;
        }

        String value = currentItemTuple.getStringField(index);
        if(detailLanguage.equals(LABELORIGIN) && value.equals(OMHORIGIN)) {
            return;
        }
        details.add(localization.getLanguage(detailLanguage));
        detailValues.add(value);
    }

    /**
     * Adds the size in megabytes with two decimals; for example 5242880 bytes gives 5.00, which
     * fills ${M} in the localized format. Sizes of zero or below add no row.
     */
    private void addSize(Vector details, Vector detailValues, Tuple tuple) {
        Long fileSize = getSize(tuple);
        if (fileSize > 0) {
            String sizeValueFormat = localization.getLanguage("open_track_size_value");
            String value = String.format("%1.2f", ((float) fileSize)/1024/1024);
            value = StringUtil.replaceAll(sizeValueFormat, "${M}", value);
            detailValues.add(value);
            details.add(localization.getLanguage("open_track_size"));
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds. For example, 125000 ms gives sec 5,
     * shown as "05", and 2 minutes, filling ${S} and ${M}. Minutes do not wrap at 60, so 3900000
     * ms shows 65:00. An undefined or non-positive duration adds no row.
     */
    private void addDuration(Vector details, Vector detailValues, Tuple tuple) {
        if (tuple.isUndefined(tuple.getColIndexOrThrow("trackDuration"))) {
            return;
        }

        Long trackDuration = tuple.getLongField(tuple.getColIndexOrThrow("trackDuration"));
        if (trackDuration > 0) {
            String durationValueFormat = localization.getLanguage("open_track_duration_value");
            long sec = (trackDuration/1000) % 60;
            String seconds = "";
            if (sec < 10) {
                seconds = "0";
            }
            seconds += ""+sec;
            String minutes = ""+(trackDuration/1000)/60;

            durationValueFormat = StringUtil.replaceAll(durationValueFormat, "${S}", seconds);
            durationValueFormat = StringUtil.replaceAll(durationValueFormat, "${M}", minutes);
            detailValues.add(durationValueFormat);
            details.add(localization.getLanguage("open_track_duration"));
        }
    }

    @Override
    protected boolean isPreviewImageZoomable() {
        return false;
    }
}
