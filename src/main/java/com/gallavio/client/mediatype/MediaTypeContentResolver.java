package com.gallavio.client.mediatype;

import com.gallavio.storage.Tuple;

/**
 * Finds an item of one media type in the device's media provider.
 */
public interface MediaTypeContentResolver {

    /**
     * @return the item's file path in the media provider, or null when it is not there
     */
    String getItemPathFromMediaProvider(Tuple item);
}
