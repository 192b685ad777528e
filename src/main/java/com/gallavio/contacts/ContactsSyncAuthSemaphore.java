/*
 * Interface with acquire and release; ContactsSync only stores and returns it.
 */
package com.gallavio.contacts;

public interface ContactsSyncAuthSemaphore {
    void acquire();

    void release();
}
