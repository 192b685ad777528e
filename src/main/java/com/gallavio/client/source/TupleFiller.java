package com.gallavio.client.source;

import com.gallavio.storage.Tuple;

/**
 * Fills a metadata row from an item received from the server. Each media type has its own
 * (see {@link com.gallavio.client.mediatype.MediaTypePluginManager#createTupleFiller}).
 */
public interface TupleFiller {

    /**
     * @param tuple the row to fill
     * @param oldTuple the row the item had before, or null for a new item
     * @param item the item as the server describes it
     */
    void populateTupleWithMetadata(Tuple tuple, Tuple oldTuple, MediaSyncItem item);
}
