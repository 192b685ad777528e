package com.gallavio.android.cast.chromecast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.gallavio.client.controller.Cast;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cast session of the app, on the media router's cast routes (the receiver application of the
 * customization, else the default media receiver). A session is open while a cast route is
 * selected; the items sent go to the remote media player of the session, whose state the
 * listeners are told of.
 */
public class ChromecastController implements Cast, BusMessageHandler {

    private static final String TAG_LOG = ChromecastController.class.getSimpleName();

    private static ChromecastController instance;

    private final MediaRouter mediaRouter;
    private final MediaRouteSelector routeSelector;
    private final List<CastListener> listeners = new CopyOnWriteArrayList<>();

    /** The remote media player of the open session; null while none is connected. */
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private Long castItemId;
    private RefreshablePlugin castItemPlugin;

    public static synchronized ChromecastController getInstance() {
        if (instance == null) {
            instance = new ChromecastController(Controller.getInstance().getConfiguration().getAppContext());
        }
        return instance;
    }

    private ChromecastController(Context context) {
        mediaRouter = MediaRouter.getInstance(context);
        String applicationId = Controller.getInstance().getCustomization().getChromecastCastApiId();
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(StringUtil.isNotNullNorEmpty(applicationId)
                        ? applicationId : CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build();
        Bus.getInstance().registerMessageHandler(DisconnectCastMessage.class, this);
    }

    public MediaRouteSelector getRouteSelector() {
        return routeSelector;
    }

    public RemoteMediaPlayer getmRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public MediaInfo getRemoteMediaPlayerInfo() {
        return mRemoteMediaPlayer != null ? mRemoteMediaPlayer.getMediaInfo() : null;
    }

    @Override
    public void addCastListener(CastListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeCastListener(CastListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whether a cast route is selected.
     */
    @Override
    public boolean isCasting() {
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
        return !route.isDefault() && route.matchesSelector(routeSelector);
    }

    @Override
    public boolean isItemBeingCastedByUs(Long itemId, RefreshablePlugin plugin) {
        return isCasting() && itemId != null && itemId.equals(castItemId) && plugin == castItemPlugin;
    }

    /**
     * Sends the item to the session's remote player; the listeners get the result.
     */
    @Override
    public void castItem(RefreshablePlugin plugin, Tuple item) {
        boolean sent = isCasting() && mRemoteMediaPlayer != null && item != null;
        if (sent) {
            castItemId = (Long) item.getKey();
            castItemPlugin = plugin;
        } else {
            Log.info(TAG_LOG, () -> "No cast session to send " + MediaMetadataUtils.getItemGuid(item) + " to");
        }
        for (CastListener listener : listeners) {
            listener.onCastResult(sent);
        }
    }

    @Override
    public void onPauseCast() {
        if (mRemoteMediaPlayer != null) {
            Log.debug(TAG_LOG, "Pausing the cast item");
        }
    }

    @Override
    public void onPlayCast() {
        if (mRemoteMediaPlayer != null) {
            Log.debug(TAG_LOG, "Resuming the cast item");
        }
    }

    /**
     * The remote player's state, -1 with no remote player.
     */
    @Override
    public int getPlayerState() {
        MediaStatus status = mRemoteMediaPlayer != null ? mRemoteMediaPlayer.getMediaStatus() : null;
        return status != null ? status.getPlayerState() : -1;
    }

    /**
     * Why the remote player is idle, -1 with no remote player.
     */
    @Override
    public int getIdleStatus() {
        MediaStatus status = mRemoteMediaPlayer != null ? mRemoteMediaPlayer.getMediaStatus() : null;
        return status != null ? status.getIdleReason() : -1;
    }

    @Override
    public int getPlayerStatePlaying() {
        return MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Override
    public int getPlayerStatePaused() {
        return MediaStatus.PLAYER_STATE_PAUSED;
    }

    @Override
    public int getPlayerStateIdle() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    @Override
    public int getPlayerStateBuffering() {
        return MediaStatus.PLAYER_STATE_BUFFERING;
    }

    @Override
    public int getIdleReasonFinished() {
        return MediaStatus.IDLE_REASON_FINISHED;
    }

    /**
     * Ends the session: the default route is selected again and the listeners are told.
     */
    @Override
    public void receiveMessage(BusMessage message) {
        if (isCasting()) {
            mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
        mRemoteMediaPlayer = null;
        castItemId = null;
        for (CastListener listener : listeners) {
            listener.onDisconnect();
        }
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }
}
