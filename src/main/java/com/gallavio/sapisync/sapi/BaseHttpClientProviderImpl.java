/*
 * Supplies the device identity and the HTTP disk cache settings that client providers pass to
 * their constructors. The cache size is derived from the total size of the file system that holds
 * the cache directory.
 */
package com.gallavio.sapisync.sapi;

import android.os.StatFs;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.sapi.network.CacheInfo;
import com.gallavio.sapi.network.DeviceInfo;

import java.io.File;

public class BaseHttpClientProviderImpl {

    private static final long DEFAULT_DISK_CACHE_SIZE_OFFSET = 5 * 1024 * 1024; // 5 MB.
    private static final long DEFAULT_DISK_CACHE_SIZE_DIVISOR = 50; // 1/50 of the total space.

    protected static DeviceInfo createDeviceInfo(final Configuration configuration) {
        return new DeviceInfo(configuration.getDeviceId(), configuration.getDeviceInfo().getDeviceName());
    }

    protected static CacheInfo createCacheInfo(final Configuration configuration) {
        final File cacheDir = configuration.getCacheDir();
        if (cacheDir != null) {
            return new CacheInfo(cacheDir, calculateDiskCacheSize(cacheDir));
        }
        // With no cache directory the result is null, not a default location.
        return null;
    }

    /**
     * Takes 1/50 of the file system's total bytes, clamped to the range 5 MB to 50 MB. A 64 GB
     * volume gives about 1310 MB, which is capped at 50 MB. A 100 MB volume gives 2 MB, which is
     * raised to 5 MB.
     */
    private static long calculateDiskCacheSize(final File cacheDir) {
        long size = DEFAULT_DISK_CACHE_SIZE_OFFSET;
        try {
            final StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // Casting to long before multiplying keeps the byte count from overflowing int on
            // large volumes.
            size = (long) statFs.getBlockCount() * statFs.getBlockSize() / DEFAULT_DISK_CACHE_SIZE_DIVISOR;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, DEFAULT_DISK_CACHE_SIZE_OFFSET * 10), DEFAULT_DISK_CACHE_SIZE_OFFSET);
    }
}
