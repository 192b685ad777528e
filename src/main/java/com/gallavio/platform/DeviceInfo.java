package com.gallavio.platform;

/**
 * What the application reports about the device it runs on.
 */
public interface DeviceInfo {

    String getDeviceModel();

    String getManufacturer();

    String getOSVersion();

    /**
     * The name of the network operator, or an empty string without one.
     */
    String getCarrier();

    String getTimezone();

    /**
     * The name the user gave the device, else its model.
     */
    String getDeviceName();

    boolean isTablet();
}
