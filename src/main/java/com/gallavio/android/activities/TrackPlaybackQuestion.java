package com.gallavio.android.activities;

import android.app.Activity;

/**
 * The track playback question's class, which the analytics set-up names; nothing opens it.
 */
public class TrackPlaybackQuestion extends Activity {
}
