package com.gallavio.client.source.metadata;

import com.gallavio.storage.Table;

/**
 * The tables of the music source. Besides the common columns: the track's tags and its duration.
 */
public class MusicMetadata extends TableMediaMetadata {

    public MusicMetadata() {
        super("music_metadata", "music_excluded_metadata",
                new String[] {
                        "trackTitle", "trackArtist", "trackAlbum", "trackGenre", "trackNumber", "trackDuration"
                },
                new int[] {
                        Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_STRING,
                        Table.TYPE_STRING, Table.TYPE_LONG
                });
    }
}
