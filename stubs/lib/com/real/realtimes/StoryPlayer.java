/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * StoryPlayer: plays a Story for an activity and reports the end of playback to a
 * PlaybackCompletionHandler. Here playStory always throws RealTimesException (no engine), so no
 * activity is started and onActivityResult has nothing to hand back. The constructor is the
 * smallest one the app's missing UIWrapper classes need (a fragment passes its activity).
 */
package com.real.realtimes;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class StoryPlayer {

    private static final String TAG = "StoryPlayer";

    public interface PlaybackCompletionHandler {
        void onPlaybackCompleted(Story story, boolean fromInterstitial, StoryPlayerResponse playerResponse,
                Exception exception);
    }

    public StoryPlayer(Activity activity, PlaybackCompletionHandler completionHandler) {
        // Nothing is kept: without an engine no playback starts, so no completion is reported.
    }

    public void playStory(Story story, Map<String, Object> options, int requestCode) throws RealTimesException {
        Log.i(TAG, "Cannot play " + story + ": no RealTimes story engine in this build");
        throw new RealTimesException("No RealTimes story engine in this build: the story cannot be played");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // playStory never starts an activity, so no result belongs to this player.
    }
}
