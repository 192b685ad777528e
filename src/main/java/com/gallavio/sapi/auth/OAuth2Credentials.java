/*
 * Holds OAuth2 tokens and timing data and converts them to and from a JSON object whose fields sit
 * under "data". setJSON merges a server reply into the current state and recomputes the local
 * expiry time, which isValid then checks against the clock. getJSON writes the fields back out,
 * and getCompleteAuthorizationToken Base64-encodes that JSON behind an "oauth" prefix.
 */
package com.gallavio.sapi.auth;

import com.gallavio.sapi.utils.ExtensionsKt;
import com.gallavio.security.Base64;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OAuth2Credentials {


    private static final String JSON_FIELD_DATA = "data";
    private static final String JSON_FIELD_OAUTH2_ACCESS_TOKEN = "accesstoken";
    private static final String JSON_FIELD_OAUTH2_REFRESH_TOKEN = "refreshtoken";
    private static final String JSON_FIELD_OAUTH2_PLATFORM = "platform";
    private static final String JSON_FIELD_OAUTH2_EXPIRES = "expiresin";
    private static final String JSON_FIELD_LAST_REFRESH_DATE = "lastrefreshdate";
    private static final String JSON_FIELD_MSISDN = "msisdn";

    private String accessToken;
    private String refreshToken;
    private String clientType;
    /**
     * Absolute time in epoch milliseconds, computed locally in setJSON; getJSON does not write it
     * out.
     */
    private long estimatedExpirationDate;
    /**
     * Lifetime in seconds kept as received text; setJSON parses it as a double, so a decimal such
     * as "3599.6" is accepted.
     */
    private String expiresIn;
    private long serverLastRefreshDate;
    private String msisdn;

    public OAuth2Credentials(String accessToken, String refreshToken, String clientType, long estimatedExpirationDate, String expiresIn, long serverLastRefreshDate) {
        // msisdn defaults to null, so getJSON leaves its field out.
        this(accessToken, refreshToken, clientType, estimatedExpirationDate,expiresIn, serverLastRefreshDate, null);
    }
    public OAuth2Credentials(String accessToken, String refreshToken, String clientType, long estimatedExpirationDate, String expiresIn, long serverLastRefreshDate, String msisdn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.clientType = clientType;
        this.estimatedExpirationDate = estimatedExpirationDate;
        this.expiresIn = expiresIn;
        this.serverLastRefreshDate = serverLastRefreshDate;
        this.msisdn=msisdn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getEstimatedExpirationDate() {
        return estimatedExpirationDate;
    }

    public void setEstimatedExpirationDate(long estimatedExpirationDate) {
        this.estimatedExpirationDate = estimatedExpirationDate;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public boolean isValid() {
        // True only while the expiry time is strictly later than the current time.
        return estimatedExpirationDate > System.currentTimeMillis();
    }

    public long getServerLastRefreshDate() {
        return serverLastRefreshDate;
    }

    public void setJSON(String json) {
        JsonElement jElement = new JsonParser().parse(json);
        JsonObject jObject = jElement.getAsJsonObject();
        // getAsJsonObject on the top level throws if the text is not a JSON object. A missing
        // "data" member leaves every field unchanged.
        JsonObject data = jObject.getAsJsonObject(JSON_FIELD_DATA);

        if (data != null) {
            // Each token keeps its previous value when the lookup yields an empty string, so a
            // reply that carries only a new access token keeps the old refresh token.
            accessToken = setValue(accessToken, ExtensionsKt.optString(data, JSON_FIELD_OAUTH2_ACCESS_TOKEN));
            refreshToken = setValue(refreshToken, ExtensionsKt.optString(data, JSON_FIELD_OAUTH2_REFRESH_TOKEN));
            // Unlike the tokens, these fields are overwritten on every call and fall back to the
            // given defaults.
            expiresIn = ExtensionsKt.optString(data, JSON_FIELD_OAUTH2_EXPIRES, "0");
            serverLastRefreshDate = ExtensionsKt.optLong(data, JSON_FIELD_LAST_REFRESH_DATE, 0L);
            msisdn = ExtensionsKt.optString(data, "msisdn");
            // The value is rounded to whole seconds and added to the current time. For example,
            // "3599.6" becomes 3600, so the expiry is now plus 3,600,000 ms. Text that is not a
            // number throws NumberFormatException.
            long expiresInSec = Math.round(Double.parseDouble(expiresIn));
            estimatedExpirationDate = (System.currentTimeMillis() + (expiresInSec * 1000));
        }
    }


    /**
     * Treats an empty string as "no new value". A null newValue is not empty, so it is returned as
     * is and replaces the current value.
     */
    private String setValue(String currValue, String newValue) {
        if ("".equals(newValue)) {
            return currValue;
        }
        else {
            return newValue;
        }
    }

    public String getJSON() {

        JsonObject topLevel = new JsonObject();
        JsonObject data = new JsonObject();

        if (accessToken != null) {
            data.addProperty(JSON_FIELD_OAUTH2_ACCESS_TOKEN, accessToken);
        }

        if (refreshToken != null) {
            data.addProperty(JSON_FIELD_OAUTH2_REFRESH_TOKEN, refreshToken);
        }

        // The platform field is written on every call, even when clientType is null.
        data.addProperty(JSON_FIELD_OAUTH2_PLATFORM, clientType);

        // expiresin and lastrefreshdate are always written, while the computed expiration date is
        // never part of the JSON.
        data.addProperty(JSON_FIELD_OAUTH2_EXPIRES, expiresIn);
        data.addProperty(JSON_FIELD_LAST_REFRESH_DATE, serverLastRefreshDate);
        if (msisdn != null) {
            data.addProperty(JSON_FIELD_MSISDN, msisdn);
        }
        topLevel.add(JSON_FIELD_DATA, data);

        return topLevel.toString();
    }

    public String getCompleteAuthorizationToken() {
        // The result is "oauth " followed by the Base64 form of getJSON's text, whose bytes are
        // taken in the platform default charset.
        return String.format("%s %s", "oauth", new String (Base64.encode(getJSON().getBytes())));
    }
}
