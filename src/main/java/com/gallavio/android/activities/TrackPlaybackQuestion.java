package com.gallavio.android.activities;

import com.gallavio.androidsync.R;

/**
 * The track playback question; its content is not in the build yet.
 */
public class TrackPlaybackQuestion extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.track_playback_question_title;
    }
}
