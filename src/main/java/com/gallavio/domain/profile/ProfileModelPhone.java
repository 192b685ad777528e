/*
 * Holds one phone entry of the user profile and converts it to and from the profile's JSON.
 * fromJSON reads each key through value, which gives null for an absent key, and toJSON writes
 * only the values put accepts. A phone read and written again therefore keeps just the keys it
 * had, plus active, which fromJSON fills with "false" when missing. Only the phone number can
 * change after construction.
 */
package com.gallavio.domain.profile;

import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;

/**
 * One phone of the user profile, as the "phones" entries of the profile answer give it. Every
 * value is kept as text; "active" is "true" for the phone the account was activated on.
 */
public class ProfileModelPhone {

    /**
     * Key names shared by fromJSON and toJSON, so reading and writing use the same keys.
     */
    private static final String PHONENUMBER = "phonenumber";
    private static final String DEVICEID = "deviceid";
    private static final String MODELID = "modelid";
    private static final String CARRIERID = "carrierid";
    private static final String COUNTRYA2 = "countrya2";
    private static final String ACTIVE = "active";
    private static final String CONVERTTMZ = "converttmz";

    private String phoneNumber;
    private final String deviceId;
    private final String modelId;
    private final String carrierId;
    private final String countryA2;
    private final String active;
    private final String convertTmz;

    public ProfileModelPhone(String phoneNumber, String deviceId, String modelId, String carrierId,
                             String countryA2, String active, String convertTmz) {
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
        this.modelId = modelId;
        this.carrierId = carrierId;
        this.countryA2 = countryA2;
        this.active = active;
        this.convertTmz = convertTmz;
    }

    /**
     * Sets only the number and active; toJSON of such a phone writes at most those two keys.
     */
    public static ProfileModelPhone from(String phoneNumber, String active) {
        return new ProfileModelPhone(phoneNumber, null, null, null, null, active, null);
    }

    /**
     * Absent values stay null, except "active", which is "false" when absent.
     */
    public static ProfileModelPhone fromJSON(JSONObject json) throws JSONException {
        return new ProfileModelPhone(
                value(json, PHONENUMBER),
                value(json, DEVICEID),
                value(json, MODELID),
                value(json, CARRIERID),
                value(json, COUNTRYA2),
                json.optString(ACTIVE, "false"),
                value(json, CONVERTTMZ));
    }

    /**
     * Null values are left out.
     */
    public static JSONObject toJSON(ProfileModelPhone phone) throws JSONException {
        JSONObject json = new JSONObject();
        put(json, PHONENUMBER, phone.phoneNumber);
        put(json, DEVICEID, phone.deviceId);
        put(json, MODELID, phone.modelId);
        put(json, CARRIERID, phone.carrierId);
        put(json, COUNTRYA2, phone.countryA2);
        put(json, ACTIVE, phone.active);
        put(json, CONVERTTMZ, phone.convertTmz);
        return json;
    }

    public String getActive() {
        return active;
    }

    public String getCountryA2() {
        return countryA2;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The only mutable field; the other values are fixed when the phone is built.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private static String value(JSONObject json, String name) {
        return json.has(name) ? json.optString(name, null) : null;
    }

    private static void put(JSONObject json, String name, String value) throws JSONException {
        // The text "null" is treated as absent too: a phone whose deviceId is "null" produces JSON
        // with no deviceid key.
        if (value != null && !"null".equals(value)) {
            json.put(name, value);
        }
    }
}
