/*
 * Builds the JSON body for saving a media set, either from a label's guid and name or from a list
 * of item guids with an optional folder. It wraps the body under "set" and the data key, then
 * hands it to callMediaSetSapi from the base class. A JSONException while building is logged and
 * answered with null.
 */
package com.gallavio.sapisync.sapi;

import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.client.source.Label;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.Log;

import java.util.List;

/**
 * Saves media sets through "media/set": the request is {"data": {"set": {...}}} with the label
 * ("labelid", "name") or the items ("items", "folder").
 */
public class MediaSetSapiManager extends BaseMediaSetSapiManager {

    private static final String TAG_LOG = MediaSetSapiManager.class.getSimpleName();

    public MediaSetSapiManager(SapiHandler sapiHandler) {
        super(sapiHandler);
    }

    @Override
    public MediaSetLandingPageResponse saveMediaSetForLabel(Label label) {
        try {
            JSONObject set = new JSONObject();
            set.put(JsonConstants.JSON_FIELD_LABELID, label.getGuid());
            set.put(JsonConstants.JSON_FIELD_NAME, label.getName());
            return callMediaSetSapi(request(set));
        } catch (JSONException e) {
            // The log names the label by id, while the request carries its guid.
            Log.error(TAG_LOG, () -> "Cannot build the media set of label " + label.getId(), e);
            return null;
        }
    }

    @Override
    public MediaSetLandingPageResponse saveMediaSetForItems(List<String> itemGuids, String folder) {
        try {
            JSONArray items = new JSONArray();
            // Guids are added in list order; an empty list still sends an empty items array.
            for (String guid : itemGuids) {
                items.put(guid);
            }
            JSONObject set = new JSONObject();
            set.put(JsonConstants.JSON_OBJECT_ITEMS, items);
            // When folder is null the key is left out of the set entirely.
            if (folder != null) {
                set.put("folder", folder);
            }
            return callMediaSetSapi(request(set));
        } catch (JSONException e) {
            Log.error(TAG_LOG, () -> "Cannot build the media set of items " + itemGuids, e);
            return null;
        }
    }

    /**
     * Both save methods go through this wrapper, so the two requests share one outer shape.
     */
    private static JSONObject request(JSONObject set) throws JSONException {
        return new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, new JSONObject().put("set", set));
    }
}
