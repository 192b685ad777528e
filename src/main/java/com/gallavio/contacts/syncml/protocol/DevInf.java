package com.gallavio.contacts.syncml.protocol;

/**
 * A device's SyncML device information: the identity of the device and of its software.
 */
public class DevInf {

    public String devID;
    public String man;
    public String mod;
    public String swV;
}
