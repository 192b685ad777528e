package com.gallavio.client.source;

import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * The callback of a metadata filling that has nothing left to do once the row is committed.
 */
public class EmptyCallback implements LocalItemMetadataFiller.MetadataCommittedCallback {

    @Override
    public void metadataCommitted(Tuple item, Table metadataTable, boolean fileAlreadyExisting, boolean updateStatus) {
    }
}
