package com.gallavio.contacts;

/**
 * Told right before each contacts sync starts.
 */
public interface ContactsSyncInitListener {

    void prepareSync();
}
