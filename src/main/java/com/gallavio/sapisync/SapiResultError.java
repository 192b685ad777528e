package com.gallavio.sapisync;

import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.JsonConstants;

/**
 * The error a SAPI call ended with: the "error" object of the answer ({"error": {"code",
 * "message", ...}}), or, for an HTTP failure, the code "HTTP-" and the status ("HTTP-402" payment
 * required, "HTTP-403" user disabled).
 */
public class SapiResultError {

    public static final String HTTP_PREFIX = "HTTP-";

    private final String code;
    private final String message;

    private SapiResultError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * True when the answer carries an "error" object.
     */
    public static boolean hasError(JSONObject json) {
        return json != null && json.optJSONObject(JsonConstants.JSON_OBJECT_ERROR) != null;
    }

    /**
     * The error of an answer; null when it has none.
     */
    public static SapiResultError fromJSON(JSONObject json) {
        if (!hasError(json)) {
            return null;
        }
        JSONObject error = json.optJSONObject(JsonConstants.JSON_OBJECT_ERROR);
        return new SapiResultError(error.optString(JsonConstants.JSON_OBJECT_ERROR_FIELD_CODE, SapiException.UNKNOWN),
                error.optString(JsonConstants.JSON_OBJECT_ERROR_FIELD_MESSAGE, ""));
    }

    public static SapiResultError fromHttpStatus(int status) {
        return new SapiResultError(HTTP_PREFIX + status, "HTTP error " + status);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public SapiException toSapiException() {
        return new SapiException(code, message);
    }
}
