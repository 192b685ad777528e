package com.gallavio.platform;

/**
 * The device's network state as the app reads it: connectivity, the kind of connection, roaming
 * and the carrier.
 */
public interface NetworkStatus {

    boolean isWiFiConnected();

    boolean isMobileConnected();

    int getMobileNetworkType();

    boolean isConnected();

    boolean isDisconnected();

    boolean isNetworkRoaming();

    boolean isDataConnectionOverNetworkRoaming();

    boolean isRadioOff();

    boolean isDataRoamingEnable();

    String getCarrierName();
}
