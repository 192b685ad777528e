package com.gallavio.client.controller;

import android.content.Intent;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;

import java.util.List;

/**
 * Plays montages (movies made from a set of items) from a screen.
 */
public interface IMontagePlayer {

    /**
     * Plays the montage of the label's items.
     */
    void play(Label label);

    /**
     * Plays a montage of the given items of the plugin; false when they are too few or too many.
     */
    boolean playAdHoc(List<Long> itemsIds, RefreshablePlugin refreshablePlugin);

    /**
     * To be called by the host screen with the results it gets, for the player's own screen.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
