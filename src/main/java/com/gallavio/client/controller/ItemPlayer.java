package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

/**
 * Plays the current item of a {@link Playback}. Each status change is sent on the bus as an
 * {@link ItemPlayerStatusChangeMessage}, so views of the player's plugin can refresh.
 * Status values: -2 stopped, 0 idle, 1 preparing, 2 playing.
 */
public abstract class ItemPlayer {

    private static final String TAG_LOG = ItemPlayer.class.getSimpleName();

    protected final Controller controller;
    private final RefreshablePlugin refreshablePlugin;
    protected Playback playback;
    private int status;

    public ItemPlayer(Controller controller, RefreshablePlugin refreshablePlugin, int status) {
        this.controller = controller;
        this.refreshablePlugin = refreshablePlugin;
        this.status = status;
    }

    /**
     * Plays the item at the playback's current position.
     * @return false when the item could not be played
     */
    public abstract boolean play(Screen screen);

    public void setPlayback(Playback playback) {
        this.playback = playback;
    }

    public Playback getPlayback() {
        return playback;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Whether the player was asked to play and not since stopped: it is preparing or playing.
     */
    public boolean isPlayRequested() {
        return status == 1 || status == 2;
    }

    /**
     * Pauses the item played; false when nothing was playing.
     */
    public boolean pause() {
        return false;
    }

    public void seekTo(int milliseconds) {
    }

    /**
     * Plays the current item again from its start.
     */
    public void replay() {
    }

    public int getCurrentTrackPositionMilliseconds() {
        return 0;
    }

    /**
     * @return the duration of the item played in milliseconds, -1 when unknown
     */
    public int getCurrentTrackDuration() {
        return -1;
    }

    public void release() {
        if (playback != null) {
            playback.release();
        }
    }

    protected void setStatus(int status) {
        int old = this.status;
        this.status = status;
        if (old != status) {
            Log.debug(TAG_LOG, () -> "Player status " + old + " -> " + status);
            BusService.sendMessage(new ItemPlayerStatusChangeMessage(refreshablePlugin, status));
        }
    }

    /**
     * A player of a plugin's items changed its status.
     */
    public static class ItemPlayerStatusChangeMessage extends BusMessage {
        private final RefreshablePlugin refreshablePlugin;
        private final int status;

        public ItemPlayerStatusChangeMessage(RefreshablePlugin refreshablePlugin, int status) {
            this.refreshablePlugin = refreshablePlugin;
            this.status = status;
        }

        public RefreshablePlugin getRefreshablePlugin() {
            return refreshablePlugin;
        }

        public int getStatus() {
            return status;
        }
    }
}
