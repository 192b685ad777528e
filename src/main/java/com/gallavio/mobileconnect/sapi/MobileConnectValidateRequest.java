/*
 * Request body holding a code and a state, which Gson serializes under "code" and "state". It is
 * built through from, because the constructor is private.
 */
package com.gallavio.mobileconnect.sapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileConnectValidateRequest {

    @Expose @SerializedName("state") private String state;
    @Expose @SerializedName("code") private String code;

    /**
     * Arguments arrive as code then state, the same order as from, and no null checks are made.
     */
    private MobileConnectValidateRequest(final String code, final String state) {
        this.state = state;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public static MobileConnectValidateRequest from(final String code, final String state) {
        return new MobileConnectValidateRequest(code, state);
    }
}
