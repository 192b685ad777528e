package com.gallavio.contacts.syncml.spds;

/**
 * The client device as it presents itself in SyncML messages, and their encoding.
 */
public class DeviceConfig {

    public String devID;
    private boolean wbxml;

    public DeviceConfig(String devID) {
        this.devID = devID;
    }

    public boolean isWBXML() {
        return wbxml;
    }

    public void setWBXML(boolean wbxml) {
        this.wbxml = wbxml;
    }
}
