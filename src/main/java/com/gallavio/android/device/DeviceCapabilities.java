package com.gallavio.android.device;

import android.os.Build;

/**
 * What the device the app runs on can do.
 */
public class DeviceCapabilities {

    private static final DeviceCapabilities INSTANCE = new DeviceCapabilities();

    public static DeviceCapabilities getInstance() {
        return INSTANCE;
    }

    private DeviceCapabilities() {
    }

    /**
     * True when the device runs at least the platform level the app is built for (Android 5.0).
     */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
