package com.gallavio.client.collection;

/**
 * A video's metadata: its duration in milliseconds (0 when not known) and whether it is a movie
 * made by the app.
 */
public interface VideoMetadataItem extends MetadataItem {

    int getVideoDuration();

    boolean isMovie();
}
