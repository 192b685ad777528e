package com.gallavio.contacts.sync;

/**
 * A failed sync, with its SyncML status code.
 */
public class SyncException extends Exception {

    private final int code;

    public SyncException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
