/*
 * Wraps org.json.JSONObject so callers only deal with this package's types. put unwraps incoming
 * JSONObject and JSONArray values before storing them. The getters wrap nested org.json objects
 * and arrays. Each checked org.json.JSONException from parsing, put and the get methods is
 * rethrown as this package's JSONException. The opt readers pass straight through to org.json and
 * throw nothing, falling back to a default or null.
 */
package com.gallavio.org.json.me;

/**
 * A JSON object, kept in the platform's org.json.JSONObject. Objects and arrays read from it are
 * views of the same data.
 */
public class JSONObject {

    /**
     * Package-visible so unwrap and JSONArray can reach the underlying object.
     */
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Package-only and copies nothing, which is how getJSONObject and optJSONObject results keep
     * writing into the parent.
     */
    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * The platform value for one of ours: our objects and arrays give their org.json data.
     */
    static Object unwrap(Object value) {
        // Without this step org.json would hold our wrapper as an opaque object rather than as
        // nested JSON. For example, put("a", new JSONArray()) must store the org.json array
        // itself.
        return value instanceof JSONObject ? ((JSONObject) value).json
                : value instanceof JSONArray ? ((JSONArray) value).json : value;
    }

    /**
     * Ours for a platform value: org.json objects and arrays are wrapped.
     */
    static Object wrap(Object value) {
        // Any other value, such as a string, number, boolean or JSONObject.NULL, passes through
        // unchanged.
        return value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value)
                : value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            // Fails when org.json rejects the name or the value, and the failure surfaces as our
            // JSONException.
            json.put(name, unwrap(value));
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String name) throws JSONException {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String name) {
        // A missing key gives an empty string.
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public long optLong(String name) {
        // A missing key gives 0.
        return json.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject value = json.optJSONObject(name);
        return value != null ? new JSONObject(value) : null;
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray value = json.optJSONArray(name);
        return value != null ? new JSONArray(value) : null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
