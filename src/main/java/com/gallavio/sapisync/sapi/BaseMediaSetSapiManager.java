/*
 * Sends a media-set save request through a SapiHandler and turns the JSON reply into a
 * landing-page response with a URL and an id. Subclasses build the album JSON and call
 * callMediaSetSapi. Every failure, whether a thrown error or a reply without success, is logged
 * and reported as null.
 */
package com.gallavio.sapisync.sapi;

import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.exceptions.NotAuthorizedCallException;
import com.gallavio.sapi.exceptions.NotSupportedCallException;
import com.gallavio.util.Log;

import java.io.IOException;

public abstract class BaseMediaSetSapiManager implements IMediaSetSapiManager {

    private static final String TAG_LOG = "BaseMediaSetSapiManager";

    private SapiHandler sapiHandler;

    public BaseMediaSetSapiManager(SapiHandler sapiHandler) {
        this.sapiHandler = sapiHandler;
    }

    /**
     * Posts jsonAlbum as the body of the "save" action on "media/set". Any of the four caught
     * exceptions is logged and produces null, as does a reply that
     * createMediaSetLandingPageResponse rejects, so callers must null-check.
     */
    protected MediaSetLandingPageResponse callMediaSetSapi(JSONObject jsonAlbum) {
        try {
            JSONObject jsonObject = sapiHandler.query("media/set", "save", null, null, jsonAlbum,"POST");
            return createMediaSetLandingPageResponse(jsonObject);
        } catch (NotSupportedCallException e) {
            Log.error(TAG_LOG, () -> "Server doesn't support the SAPI call", e);
        } catch (NotAuthorizedCallException e) {
            Log.error(TAG_LOG, () -> "Server authentication failure, try to login again", e);
        } catch (JSONException e) {
            Log.error(TAG_LOG, () -> "JSON error", e);
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "I/O error", e);
        }
        return null;
    }

    private MediaSetLandingPageResponse createMediaSetLandingPageResponse(JSONObject jsonObject) {
        // Only the presence of the "success" key is tested, not its value. The url and id are each
        // null when absent, so a successful response can still hold null fields.
        if(jsonObject != null && jsonObject.has("success")) {
            String url = jsonObject.optString(JsonConstants.JSON_FIELD_URL, null);
            String id = jsonObject.optString(JsonConstants.JSON_FIELD_ID, null);
            return new MediaSetLandingPageResponse(url, id);
        } else {
            Log.error(TAG_LOG, () -> "Landing-page SAPI request failed");
            return null;
        }
    }

}
