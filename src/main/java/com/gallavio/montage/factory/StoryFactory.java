package com.gallavio.montage.factory;

import com.real.realtimes.MediaItem;
import com.real.realtimes.Story;

import java.util.List;

/**
 * The story the montage player plays: a label's items under its name, or chosen items under the
 * default ad hoc title.
 */
public class StoryFactory {

    public static Story createStory(List<MediaItem> content, String title) {
        return new Story(content, title);
    }

    public static Story createAdHocStory(List<MediaItem> content, String title) {
        return createStory(content, title);
    }
}
