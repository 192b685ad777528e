package com.gallavio.network;

/**
 * The device's connection as the transfers see it: Wi-Fi, mobile data, mobile data while roaming,
 * or none.
 */
public enum NetworkStatus {
    CONNECTED_WIFI,
    CONNECTED_3G,
    CONNECTED_ROAMING,
    DISCONNECTED;

    public boolean isConnected() {
        return this != DISCONNECTED;
    }
}
