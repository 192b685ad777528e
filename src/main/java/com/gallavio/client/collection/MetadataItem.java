package com.gallavio.client.collection;

/**
 * One item's metadata as the views and info panels show it, whether it comes from a local table
 * row ({@link TupleMetadataItem}) or from the server's JSON ({@link JSONMetadataItem}).
 * Dates are in milliseconds; a missing size or date reads as 0.
 */
public interface MetadataItem {

    String getName();

    /** "picture", "video", "audio" or "file"; null when unknown. */
    String getMediaType();

    long getSize();

    long getCreationDate();

    long getLastModificationDate();
}
