package com.gallavio.sapi.utils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The gate SAPI calls pass through. Ordinary calls share it; an authentication call (login,
 * token refresh) holds it alone, so it waits for the calls in flight and holds back new ones until
 * the new credentials are in place. Each permission is released by the thread that took it.
 */
public class SapiSemaphore {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * Blocks while an authentication call is in progress.
     */
    public void waitSapiAuth() {
        lock.readLock().lock();
        lock.readLock().unlock();
    }

    public void acquireSapiAuth() {
        lock.writeLock().lock();
    }

    public void releaseSapiAuth() {
        lock.writeLock().unlock();
    }

    public void acquireSapi() {
        lock.readLock().lock();
    }

    public void releaseSapi() {
        lock.readLock().unlock();
    }
}
