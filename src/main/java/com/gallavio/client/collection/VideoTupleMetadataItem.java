package com.gallavio.client.collection;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

/**
 * A video row: the "duration" column (ms) and the is-movie client property.
 */
public class VideoTupleMetadataItem extends TupleMetadataItem implements VideoMetadataItem {

    public VideoTupleMetadataItem(Tuple tuple) {
        super(tuple);
    }

    @Override
    public int getVideoDuration() {
        return (int) getLong("duration");
    }

    @Override
    public boolean isMovie() {
        return tuple.containsColumn("client_properties") && MediaMetadataUtils.isMovie(tuple);
    }
}
