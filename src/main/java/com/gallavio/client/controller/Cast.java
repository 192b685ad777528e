package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Tuple;
import com.gallavio.util.bus.BusMessage;

/**
 * Sends items to a remote player (a cast receiver) and reports its state to listeners.
 * The player-state getters answer the receiver library's own constants, so callers compare
 * getPlayerState() with them.
 */
public interface Cast {

    void addCastListener(CastListener listener);

    void removeCastListener(CastListener listener);

    boolean isCasting();

    boolean isItemBeingCastedByUs(Long itemId, RefreshablePlugin plugin);

    void castItem(RefreshablePlugin plugin, Tuple item);

    void onPauseCast();

    void onPlayCast();

    int getPlayerState();

    int getIdleStatus();

    int getPlayerStatePlaying();

    int getPlayerStatePaused();

    int getPlayerStateIdle();

    int getPlayerStateBuffering();

    int getIdleReasonFinished();

    interface CastListener {

        void onRemoteMediaPlayerStatusUpdated();

        void onRemoteMediaPlayerMetadataUpdated();

        void onCastResult(boolean success);

        void onDisconnect();
    }

    /**
     * Sent on the bus to end the cast session, e.g. when the account is logged out.
     */
    class DisconnectCastMessage extends BusMessage {
    }
}
