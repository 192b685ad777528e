/*
 * Marks a table row as a generic file, reading it exactly as TupleMetadataItem does.
 */
package com.gallavio.client.collection;

import com.gallavio.storage.Tuple;

/**
 * A generic file row.
 */
public class FileTupleMetadataItem extends TupleMetadataItem implements FileMetadataItem {

    public FileTupleMetadataItem(Tuple tuple) {
        super(tuple);
    }
}
