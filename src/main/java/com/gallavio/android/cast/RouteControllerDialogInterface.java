package com.gallavio.android.cast;

import com.gallavio.client.controller.Cast;

/**
 * A media route controller dialog whose state a {@link CastControllerDialogHelper} keeps.
 */
public interface RouteControllerDialogInterface {

    Cast getCastController();

    /**
     * Shows the title, subtitle and image of the item cast.
     */
    void updateMetadata();

    /**
     * Shows the remote player's state (one of the cast controller's player states).
     */
    void updatePlayPauseState(int playState);

    /**
     * The image shown for an item of the media type without an image of its own: a drawable id,
     * 0 or -1 for none.
     */
    int getCorrectPlaceholderByType(int mediaType);
}
