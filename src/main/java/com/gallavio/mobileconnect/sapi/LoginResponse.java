/*
 * Gson target for a login reply, holding the session id and validation key strings read from the
 * JSON keys "jsessionid" and "validationkey", with plain getters and setters.
 */
package com.gallavio.mobileconnect.sapi;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("jsessionid")
    private String jsessionid;

    @SerializedName("validationkey")
    private String validationkey;

    public void setJsessionid(final String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public void setValidationkey(final String validationkey) {
        this.validationkey = validationkey;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public String getValidationkey() {
        return validationkey;
    }
}
