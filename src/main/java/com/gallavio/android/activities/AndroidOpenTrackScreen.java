package com.gallavio.android.activities;

import com.gallavio.androidsync.R;

/**
 * An opened music track; its player is not in the build yet.
 */
public class AndroidOpenTrackScreen extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.open_track_screen_title;
    }
}
