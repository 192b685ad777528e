package com.gallavio.client.collection;

import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;

/**
 * A music row: its track title, or the file name when the track has no title.
 */
public class AudioTupleMetadataItem extends TupleMetadataItem {

    public AudioTupleMetadataItem(Tuple tuple) {
        super(tuple);
    }

    public String getTrackTitle() {
        String title = getString("trackTitle");
        return StringUtil.isNotNullNorEmpty(title) ? title : getName();
    }

    public String getTrackArtist() {
        return getString("trackArtist");
    }
}
