package com.gallavio.contacts;

/**
 * The branding settings the contacts sync reads.
 */
public interface ContactsSyncCustomization {

    /**
     * Minutes between two periodic syncs.
     */
    long getAutoSyncPeriod();

    /**
     * Whether SyncML messages are sent as WBXML rather than XML.
     */
    boolean getUseWbxml();

    /**
     * Whether contacts may be synced into the native address book, without an account of the
     * app's own.
     */
    boolean isNativeDataSyncEnable();
}
