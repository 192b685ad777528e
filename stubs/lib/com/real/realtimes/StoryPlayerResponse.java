/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * StoryPlayerResponse: what the player hands back when playback ends; the app reads the story
 * videos the user saved.
 */
package com.real.realtimes;

import java.util.ArrayList;
import java.util.List;

public class StoryPlayerResponse {

    private final List<MediaItem> savedStoryVideoItems;

    StoryPlayerResponse(List<MediaItem> savedStoryVideoItems) {
        this.savedStoryVideoItems = new ArrayList<>(savedStoryVideoItems);
    }

    public List<MediaItem> getSavedStoryVideoItems() {
        return savedStoryVideoItems;
    }
}
