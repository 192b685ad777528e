/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * SdkOptionsUtil: builds the "option_default_audio_track" option value from the app's soundtrack
 * asset, cover drawable, title and artist. The value is only stored in the options map.
 */
package com.real.realtimes;

import java.util.HashMap;
import java.util.Map;

public class SdkOptionsUtil {

    private SdkOptionsUtil() {
    }

    public static Map<String, Object> defaultAudioConfiguration(String assetName, int coverDrawableId,
            String title, String artist) {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("asset_name", assetName);
        configuration.put("cover_drawable_id", coverDrawableId);
        configuration.put("title", title);
        configuration.put("artist", artist);
        return configuration;
    }
}
