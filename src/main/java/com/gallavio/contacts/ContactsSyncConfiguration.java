package com.gallavio.contacts;

import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.syncml.protocol.DevInf;
import com.gallavio.contacts.syncml.spds.DeviceConfig;

/**
 * The account and SyncML state the contacts sync reads and keeps.
 */
public interface ContactsSyncConfiguration {

    boolean isEnabled();

    boolean isLoggedIn();

    boolean isNativeAddressBookAvailable();

    String getUsername();

    String getUserid();

    SyncConfig getSyncConfig();

    DeviceConfig getDeviceConfig();

    /**
     * The server's device information from the last server-caps exchange, or null.
     */
    DevInf getServerDevInf();

    boolean getForceServerCapsRequest();

    void setClientNonce(String clientNonce);
}
