/*
 * Wraps org.json.JSONArray behind this package's own types. Values going in pass through
 * JSONObject.unwrap, and values coming out of get pass through JSONObject.wrap. Each checked
 * org.json.JSONException is rethrown as this package's JSONException. The opt readers never throw:
 * optString falls back to an empty string and optJSONObject to null.
 */
package com.gallavio.org.json.me;

/**
 * A JSON array, kept in the platform's org.json.JSONArray. Objects and arrays read from it are
 * views of the same data.
 */
public class JSONArray {

    /**
     * Package-visible so JSONObject.unwrap can hand the underlying array to org.json.
     */
    final org.json.JSONArray json;

    public JSONArray() {
        json = new org.json.JSONArray();
    }

    public JSONArray(String source) throws JSONException {
        try {
            json = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Package-only and copies nothing, so an array returned by JSONObject.getJSONArray writes
     * straight into its parent.
     */
    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    public JSONArray put(int index, Object value) throws JSONException {
        try {
            json.put(index, JSONObject.unwrap(value));
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object get(int index) throws JSONException {
        try {
            // Nested values come back as this package's types. For example, an element {"a":1}
            // yields a JSONObject over that same element, not a copy.
            return JSONObject.wrap(json.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject value = json.optJSONObject(index);
        return value != null ? new JSONObject(value) : null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
