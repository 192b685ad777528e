/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * StoryUtil: reads the story video from an intent through which the RealTimes app shares a saved
 * story. Without the RealTimes app no intent carries one, so every intent gives null.
 */
package com.real.realtimes;

import android.content.Intent;

public class StoryUtil {

    private StoryUtil() {
    }

    public static MediaItem getSharedStoryVideo(Intent intent) {
        return null;
    }
}
