/*
 * Interface exposing one scheduler accessor, implemented by ContactsSync.
 */
package com.gallavio.contacts;

import com.gallavio.contacts.work.ContactsSyncSchedulerI;

public interface ContactsSyncI {

    ContactsSyncSchedulerI scheduler();
}
