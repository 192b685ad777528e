/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * RealTimesException: the checked exception the SDK's player throws when a story cannot be played.
 */
package com.real.realtimes;

public class RealTimesException extends Exception {

    private static final long serialVersionUID = 1L;

    public RealTimesException(String message) {
        super(message);
    }
}
