package com.gallavio.sapi.exceptions;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An HTTP status the SAPI interceptors have no dedicated exception for. It carries the status
 * code, the response headers and the SAPI error code read from the body ("" when there is none).
 */
public class HttpErrorException extends IOException {

    private final int code;
    private final Map<String, List<String>> headers;
    private final String errorCode;

    public HttpErrorException(int code) {
        this(code, null, "");
    }

    public HttpErrorException(int code, Map<String, List<String>> headers, String errorCode) {
        super("HTTP error " + code + (errorCode != null && errorCode.length() > 0 ? " (" + errorCode + ")" : ""));
        this.code = code;
        this.headers = headers;
        this.errorCode = errorCode;
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
