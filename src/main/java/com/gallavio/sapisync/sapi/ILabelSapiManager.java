package com.gallavio.sapisync.sapi;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;

/**
 * Server calls about labels (albums) and their items.
 */
public interface ILabelSapiManager {

    /**
     * The JSON of the cloud item itemId with the given fields; sharedLabelId, when not null, is
     * the shared label through which the item is seen. Null when the item could not be read.
     */
    JSONObject getItemMetadata(Long itemId, JSONArray fields, String sharedLabelId);
}
