package com.gallavio.contacts.work;

/**
 * What the contacts sync is doing, as ContactsSyncMonitor reports it.
 */
public enum ContactsSyncStatus {
    Idle,
    Running
}
