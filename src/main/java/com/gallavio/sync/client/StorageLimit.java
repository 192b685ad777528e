package com.gallavio.sync.client;

/**
 * A limit on how much of the device storage the app may fill.
 */
public interface StorageLimit {

    /**
     * Throws StorageLimitException when writing requestedSpace bytes into a storage with
     * freeSpace bytes left would break the limit.
     */
    void check(long freeSpace, long requestedSpace) throws StorageLimitException;
}
