package com.gallavio.sync;

/**
 * A failure while syncing an item; the code tells its kind (e.g. 400 for a metadata access or
 * update failure). Unchecked: it goes up through the transfer code to the task that runs it.
 */
public class SyncException extends RuntimeException {

    private final int code;

    public SyncException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
