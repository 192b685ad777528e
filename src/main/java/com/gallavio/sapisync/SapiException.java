package com.gallavio.sapisync;

/**
 * A failed call of the JSON SAPI layer. The code is the SAPI error code of the answer (e.g.
 * "SUB-1002") or "HTTP-" and the status for an HTTP failure (e.g. "HTTP-402", "HTTP-403"). Unchecked:
 * callers that handle only I/O and JSON errors let it pass to theirs.
 */
public class SapiException extends RuntimeException {

    public static final String UNKNOWN = "UNKNOWN";

    private final String code;

    public SapiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public SapiException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * An answer the client cannot make sense of.
     */
    public static class Unknown extends SapiException {
        public Unknown() {
            super(UNKNOWN, "Unknown SAPI error");
        }
    }
}
