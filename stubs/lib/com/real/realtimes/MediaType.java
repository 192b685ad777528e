/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * MediaType: the kind of a MediaItem; the app uses PHOTO and VIDEO.
 */
package com.real.realtimes;

public enum MediaType {
    PHOTO,
    VIDEO
}
