package com.gallavio.sapisync.sapi;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.Log;

/**
 * Reads and imports the picture of the day through the "media/potd" SAPI; both answers carry the
 * item in data.media. Failures are logged and answered with null.
 */
public class PicOfTheDaySapiManager implements IPicOfTheDaySapiManager {

    private static final String TAG_LOG = PicOfTheDaySapiManager.class.getSimpleName();
    private static final String SAPI_NAME = "media/potd";

    private final SapiHandler sapiHandler;

    public PicOfTheDaySapiManager(SapiHandler sapiHandler) {
        this.sapiHandler = sapiHandler;
    }

    /**
     * A manager over a new SAPI handler built from the controller's current configuration.
     */
    public static PicOfTheDaySapiManager getNewInstance() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return new PicOfTheDaySapiManager(new SapiHandler(configuration, configuration.getCredentialsProvider()));
    }

    @Override
    public JSONObject getPicOfTheDay() {
        return call("get", "GET");
    }

    @Override
    public JSONObject importPicOfTheDay() {
        return call("import", "POST");
    }

    private JSONObject call(String action, String method) {
        try {
            JSONObject answer = sapiHandler.query(SAPI_NAME, action, null, null, null, method);
            if (answer.has(JsonConstants.JSON_OBJECT_ERROR)) {
                Log.error(TAG_LOG, () -> "Pic of the day " + action + " failed: " + answer.optJSONObject(JsonConstants.JSON_OBJECT_ERROR));
                return null;
            }
            JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
            return data == null ? null : data.optJSONObject(JsonConstants.JSON_ARRAY_MEDIA);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Pic of the day " + action + " failed", e);
            return null;
        }
    }
}
