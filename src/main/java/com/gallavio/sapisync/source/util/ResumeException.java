package com.gallavio.sapisync.source.util;

/**
 * The server refused to resume a download from an offset; httpError is the status it answered.
 */
public class ResumeException extends Exception {

    private final int httpError;

    public ResumeException(String message, int httpError) {
        super(message);
        this.httpError = httpError;
    }

    public int getHttpError() {
        return httpError;
    }
}
