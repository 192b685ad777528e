package com.gallavio.client.source.metadata;

import com.gallavio.storage.Table;

/**
 * The tables of the files source. Besides the common columns: a document's last modification
 * time and the folder it is filed in (-1 for none), which the documents import sets.
 */
public class FileMetadata extends TableMediaMetadata {

    public FileMetadata() {
        super("file_metadata", "file_excluded_metadata", new String[] { "last_modified", "parent_folder_id" },
                new int[] { Table.TYPE_LONG, Table.TYPE_LONG });
    }
}
