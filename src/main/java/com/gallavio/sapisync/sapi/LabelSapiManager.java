/*
 * Reads one cloud item's metadata through the SAPI sync handler, adding the shared label id as a
 * request parameter when the item is reached through a shared label, and turns a SapiException
 * into a logged null.
 */
package com.gallavio.sapisync.sapi;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Label calls over the SAPI: items are read through "media" (with shared_labelid for items of a
 * label shared with the user).
 */
public class LabelSapiManager implements ILabelSapiManager {

    private static final String TAG_LOG = LabelSapiManager.class.getSimpleName();

    private final SapiHandler sapiHandler;
    private final SapiSyncHandler sapiSyncHandler;

    public LabelSapiManager(SapiHandler sapiHandler, SapiSyncHandler sapiSyncHandler) {
        this.sapiHandler = sapiHandler;
        this.sapiSyncHandler = sapiSyncHandler;
    }

    @Override
    public JSONObject getItemMetadata(Long itemId, JSONArray fields, String sharedLabelId) {
        // Stays null when no shared label is given, so no extra parameter is passed.
        Map<String, String> params = null;
        if (sharedLabelId != null) {
            params = new HashMap<>();
            params.put("shared_labelid", sharedLabelId);
        }
        try {
            // Only SapiException is caught here; any other exception reaches the caller.
            return sapiSyncHandler.getItem(String.valueOf(itemId), fields, null, params).item;
        } catch (SapiException e) {
            Log.error(TAG_LOG, () -> "Cannot read the metadata of item " + itemId, e);
            return null;
        }
    }
}
