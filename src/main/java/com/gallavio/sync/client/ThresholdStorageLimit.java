package com.gallavio.sync.client;

/**
 * Keeps a safety threshold of free space, in megabytes, on the device storage: a write that would
 * leave less than that free is refused.
 */
public class ThresholdStorageLimit implements StorageLimit {

    private final long thresholdInBytes;

    public ThresholdStorageLimit(int threshold) {
        this.thresholdInBytes = threshold * 1024L * 1024L;
    }

    @Override
    public void check(long freeSpace, long requestedSpace) throws StorageLimitException {
        if (freeSpace - requestedSpace < thresholdInBytes) {
            throw new StorageLimitException("Not enough free space: " + freeSpace + " bytes free, "
                    + requestedSpace + " requested, " + thresholdInBytes + " to be kept free");
        }
    }
}
