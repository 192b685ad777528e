/*
 * Takes a network status to schedule work for; implementations decide what runs.
 */
package com.gallavio.transfer;

import com.gallavio.network.NetworkStatus;

public interface TransferNetworkWakeUpI {

    void schedule(NetworkStatus networkStatus);

}
