package com.gallavio.sapi;

import com.google.gson.annotations.SerializedName;

/**
 * The "error" object of a SAPI answer: a code such as "PAPI-0001", a message and an optional
 * detail code under "data" (e.g. "CBK-0001").
 */
public class ErrorWrapper {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ErrorWrapper{code='" + code + "', message='" + message + "', data='" + data + "'}";
    }
}
