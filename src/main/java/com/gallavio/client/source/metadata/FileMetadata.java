package com.gallavio.client.source.metadata;

/**
 * The tables of the files source: the common columns only.
 */
public class FileMetadata extends TableMediaMetadata {

    public FileMetadata() {
        super("file_metadata", "file_excluded_metadata", new String[0], new int[0]);
    }
}
