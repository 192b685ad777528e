package com.gallavio.client.collection;

/**
 * A generic file's metadata.
 */
public interface FileMetadataItem extends MetadataItem {
}
