/*
 * Holds what Gson reads from the Mobile Connect validate answer, matched by the SerializedName
 * keys. There are only getters, so nothing here changes the values after parsing.
 */
package com.gallavio.mobileconnect.model;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth2 tokens the server gives for a validated Mobile Connect code.
 */
public class ValidateTokens {

    @SerializedName("accesstoken")
    private String accessToken;

    @SerializedName("refreshtoken")
    private String refreshToken;

    /**
     * A primitive long, so an answer without lastrefreshdate leaves it 0 rather than null.
     */
    @SerializedName("lastrefreshdate")
    private long lastrefreshdate;

    @SerializedName("expiresin")
    private String expiresIn;

    @SerializedName("msisdn")
    private String msisdn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getLastrefreshdate() {
        return lastrefreshdate;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
