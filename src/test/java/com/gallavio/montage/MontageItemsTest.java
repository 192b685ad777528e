/*
 * A picture with a url and a video with only a playbackurl and no duration are both built by
 * MediaItemFactory.createRemote, but MediaItemListValidator.invalidItems returns only the video.
 */
package com.gallavio.montage;

import static org.junit.Assert.assertEquals;

import com.gallavio.montage.factory.MediaItemFactory;
import com.gallavio.montage.factory.MediaItemListValidator;
import com.gallavio.org.json.me.JSONObject;
import com.real.realtimes.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MontageItemsTest {

    @Test
    public void aRemoteVideoWithoutDurationIsBuiltButRejectedWhileAPhotoPasses() throws Exception {
        MediaItem photo = MediaItemFactory.createRemote(new JSONObject()
                .put("mediatype", "picture").put("url", "https://host/p.jpg")).get();
        MediaItem video = MediaItemFactory.createRemote(new JSONObject()
                .put("mediatype", "video").put("playbackurl", "https://host/v.mp4")).get();

        List<MediaItem> invalid = MediaItemListValidator.invalidItems(Arrays.asList(photo, video));

        assertEquals(Collections.singletonList(video), invalid);
    }
}
