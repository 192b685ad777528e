/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * Story: the items and title of a montage. The app never builds one directly (its missing
 * StoryFactory does), so the constructor here is the smallest one that factory needs.
 */
package com.real.realtimes;

import java.util.ArrayList;
import java.util.List;

public class Story {

    private final List<MediaItem> mediaItems;
    private final String title;

    public Story(List<MediaItem> mediaItems, String title) {
        this.mediaItems = new ArrayList<>(mediaItems);
        this.title = title;
    }

    @Override
    public String toString() {
        return "Story{" + title + ", " + mediaItems.size() + " items}";
    }
}
