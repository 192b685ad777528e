/*
 * Reads and writes the user's profile properties as name/value string pairs through the
 * "profile/properties" SAPI endpoint. getProperties posts a "get" query, which can carry names to
 * exclude, and collects the returned pairs into a map. setPropertiesRemote serializes a map into a
 * "set" query and throws when the response reports a SAPI error. setProperties wraps that call by
 * logging every failure, and getPropertiesSetterCompletable wraps it by deferring it to a
 * subscriber. Each call builds a fresh SapiHandler from the controller's configuration.
 */
package com.gallavio.client.controller;

import androidx.annotation.NonNull;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.exceptions.NotSupportedCallException;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PropertiesHandler {
    private static final String TAG_LOG =
            PropertiesHandler.class.getSimpleName();

    private Controller controller;

    public PropertiesHandler(Controller controller) {
        this.controller = controller;
    }

    /**
     * Returns null on an unsupported call, an I/O failure or a JSON failure. Any other exception
     * is logged and the map built so far is returned, possibly empty. With a null exclusion vector
     * no parameters are sent; otherwise the body is {"data":{"properties":[names...]}}.
     */
    public HashMap<String, String> getProperties(Vector propertiesToExclude) throws Exception {
        HashMap<String, String> properties = new HashMap<>();
        try {
            SapiHandler sapiHandler = getSapiHandler();
            JSONObject parameters = null;
            if (propertiesToExclude != null) {
                parameters = new JSONObject();
                JSONObject data = new JSONObject();
                JSONArray propertiesToExcludeJson = new JSONArray();
                for (int i = 0; i < propertiesToExclude.size(); i++) {
                    propertiesToExcludeJson.put(propertiesToExclude.get(i));
                }
                data.put("properties", propertiesToExcludeJson);
                parameters.put("data", data);
            }

            JSONObject json = sapiHandler.query("profile/properties", "get", null, null, parameters, "POST");
            JSONObject data = json.getJSONObject("data");
            JSONArray propertiesJson = data.getJSONArray("properties");
            for (int i = 0; i < propertiesJson.length(); i++) {
                JSONObject aProp = propertiesJson.getJSONObject(i);
                // Entries missing either key are dropped. A repeated name keeps whichever value
                // comes last in the array.
                String name = aProp.has("name") ? aProp.getString("name") : null;
                String value = aProp.has("value") ? aProp.getString("value") : null;

                if (name != null && value != null) {
                    properties.put(name, value);
                }
            }

            // The error check runs on the "data" object only after its properties have already
            // been copied into the map.
            if (SapiResultError.hasError(data)) {
                checkForCommonSapiErrorCodesAndThrowSapiException(data);
            }
        } catch (NotSupportedCallException e) {
            Log.error(TAG_LOG, () -> "Server doesn't support the SAPI call", e);
            return null;
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "I/O error", e);
            return null;
        } catch (JSONException e) {
            Log.error(TAG_LOG, () -> "JSON error", e);
            return null;
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed", e);
        }
        return properties;
    }

    /**
     * Creates a new SapiHandler on every call from the controller's current configuration and its
     * credentials provider.
     */
    @NonNull
    protected SapiHandler getSapiHandler() {
        Configuration configuration = controller.getConfiguration();
        return new SapiHandler(configuration, configuration.getCredentialsProvider());
    }

    /**
     * Every exception is logged and swallowed, so callers cannot tell whether the properties were
     * stored.
     */
    public void setProperties(HashMap<String, String> properties) throws Exception {
        try {
            setPropertiesRemote(properties);
        } catch (NotSupportedCallException e) {
            Log.error(TAG_LOG, () -> "Server doesn't support the SAPI call", e);
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "I/O error", e);
        } catch (JSONException e) {
            Log.error(TAG_LOG, () -> "JSON error", e);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed", e);
        }
    }

    /**
     * The action runs only on subscription, and any failure reaches the subscriber as an error.
     * Because setPropertiesRemote empties the map, a second subscription would send an empty list.
     */
    public Completable getPropertiesSetterCompletable(HashMap<String, String> properties) {
        return Completable.fromAction(() -> setPropertiesRemote(properties));
    }

    protected void setPropertiesRemote(HashMap<String, String> properties) throws JSONException, IOException, SapiException {
        SapiHandler sapiHandler = getSapiHandler();

        JSONArray propertiesJson = new JSONArray();

        // Each entry is removed from the caller's map once it is serialized, so a full pass leaves
        // the map empty. For example, {a=1,b=2} becomes
        // [{"name":"a","value":"1"},{"name":"b","value":"2"}] and the map is left with no entries.
        Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            JSONObject aPropJson = new JSONObject();
            aPropJson.put("name", pair.getKey());
            aPropJson.put("value", pair.getValue());
            propertiesJson.put(aPropJson);
            it.remove();
        }

        JSONObject parameters = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("properties", propertiesJson);
        parameters.put("data", data);

        JSONObject json = sapiHandler.query("profile/properties", "set", null, null, parameters, "POST");
        // Unlike getProperties, this error check looks at the whole response, not at its "data"
        // object.
        if (SapiResultError.hasError(json)) {
            checkForCommonSapiErrorCodesAndThrowSapiException(json);
        }
    }

    /**
     * Does not inspect its argument: it logs and then always throws SapiException.Unknown.
     */
    private void checkForCommonSapiErrorCodesAndThrowSapiException(JSONObject data) throws SapiException {
        Log.error(TAG_LOG,"Error in sapi call");
        throw new SapiException.Unknown();
    }
}
