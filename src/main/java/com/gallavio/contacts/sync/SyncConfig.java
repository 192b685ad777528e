package com.gallavio.contacts.sync;

/**
 * Where and as whom the contacts are synced. The client nonce is the one the server last asked
 * for, kept for the next session.
 */
public class SyncConfig {

    public String syncUrl;
    public String userName;
    public String password;
    public String clientNonce;
}
