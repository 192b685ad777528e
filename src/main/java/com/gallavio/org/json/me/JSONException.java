package com.gallavio.org.json.me;

/**
 * A JSON text that can't be parsed, or a value missing or of another type than asked.
 */
public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
