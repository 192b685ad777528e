package com.gallavio.sapi;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every SAPI answer and of the request bodies that take one:
 * {"data": ..., "error": {...}, "success": "...", "cursor": "..."}. An answer is an error when it
 * carries an "error" object.
 */
public class BaseApiWrapper<T> {

    @SerializedName("data")
    private T data;

    @SerializedName("error")
    private ErrorWrapper error;

    @SerializedName("success")
    private String success;

    @SerializedName("cursor")
    private String cursor;

    public BaseApiWrapper(T data) {
        this(data, null);
    }

    public BaseApiWrapper(T data, ErrorWrapper error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public ErrorWrapper getError() {
        return error;
    }

    public String getSuccess() {
        return success;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean isErrorResponse() {
        return error != null;
    }
}
