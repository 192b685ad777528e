package com.gallavio.network;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus when the device's connection changes.
 */
public class ConnectivityChangeMessage extends BusMessage {

    private final NetworkStatus networkStatus;

    public ConnectivityChangeMessage(NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }
}
