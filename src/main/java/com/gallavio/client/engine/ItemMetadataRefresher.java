package com.gallavio.client.engine;

import com.gallavio.storage.Tuple;

/**
 * A source that can fetch an item's metadata again from the server, e.g. when its remote URL
 * expired (400/403) or was annulled by a local removal.
 */
public interface ItemMetadataRefresher {

    /**
     * Fetches the item's metadata again.
     *
     * @param item    the item's metadata row
     * @param persist whether the refreshed values are also written into the metadata table
     * @return the refreshed row
     */
    Tuple refreshItemMetadata(Tuple item, boolean persist);

    /**
     * Fetches the item's metadata again and writes it into the metadata table.
     */
    default Tuple refreshItemMetadata(Tuple item) {
        return refreshItemMetadata(item, true);
    }
}
