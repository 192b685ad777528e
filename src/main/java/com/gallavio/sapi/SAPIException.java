package com.gallavio.sapi;

/**
 * A SAPI answer that reports an error, or a call that could not give data. The code is the SAPI
 * error code (or the HTTP status as text); the data is the error's detail code, if any.
 */
public class SAPIException extends Exception {

    private final String code;
    private final String data;

    public SAPIException(ErrorWrapper error) {
        this(error != null ? error.getCode() : null, error != null ? error.getMessage() : null,
                error != null ? error.getData() : null);
    }

    public SAPIException(String code, String message) {
        this(code, message, null);
    }

    public SAPIException(String code, String message, String data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public SAPIException(String message, Throwable cause) {
        super(message, cause);
        this.code = null;
        this.data = null;
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
