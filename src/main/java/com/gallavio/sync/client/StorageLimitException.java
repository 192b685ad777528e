package com.gallavio.sync.client;

/**
 * Thrown when a write would break the local storage limit.
 */
public class StorageLimitException extends Exception {

    public StorageLimitException(String message) {
        super(message);
    }
}
